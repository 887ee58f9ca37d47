/*
 * A helper standing for a separator: Object-typed, never required, with an empty caption.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class SeparatorHelper extends AttributeHelper
{

	public SeparatorHelper(String rawName)
	{
		super(rawName, Object.class, false);
		this.setCaption("");
	}

}
