/*
 * Declares one operation that acts on an Xtext resource, given mapping information from the
 * graphical view.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;

public interface IGraphicalAction
{
	/**
	 * Returns nothing, so any result shows up only as side effects of the implementation.
	 */
	public void apply(XtextResource state, MappingInformation mappingInformation);
}
