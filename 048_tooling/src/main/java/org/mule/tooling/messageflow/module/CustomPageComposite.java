/*
 * SWT Composite subclass that only forwards parent and style to Composite.
 */
package org.mule.tooling.messageflow.module;

import org.eclipse.swt.widgets.Composite;

public class CustomPageComposite extends Composite
{

	public CustomPageComposite(Composite parent, int style)
	{
		super(parent, style);
		
	}

}
