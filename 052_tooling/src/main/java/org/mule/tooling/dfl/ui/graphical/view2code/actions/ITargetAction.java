package org.mule.tooling.dfl.ui.graphical.view2code.actions;

import org.eclipse.xtext.resource.XtextResource;

/**
 * This action express a simple operation that should be executed when a mapping
 * between objects / lists has been done and was intented to modify the
 * underlying .dwl file. The changes are persisted in the Xtext resource.
 */
public interface ITargetAction {
	/**
	 * Text that identifies this action among the alternatives.
	 */
	public String getDescription();

	/**
	 * Returns whether the change was applied. Callers AND these results together.
	 */
	public boolean execute(XtextResource state) throws Exception;
}
