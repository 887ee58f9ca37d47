package org.mule.tooling.core.generator;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.CompartmentLane;

public interface ISplitterXmlGenerator extends INodeXmlGenerator {
	
	/**
	 * Produces the element that starts the route for one lane.
	 */
	public IElementWrapper contributeRouteStart(CompartmentLane lane, IFlowTransformerContext context);
}
