/*
 * A help element that is always enabled and has no children, usable as an empty leaf.
 */
package org.mule.tooling.dfl.ui.help;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.IUAElement;

public class DFLUAElement implements IUAElement {

	@Override
	public boolean isEnabled(IEvaluationContext context) {
		return true;
	}

	@Override
	public IUAElement[] getChildren() {
		return new IUAElement[] {};
	}

}
