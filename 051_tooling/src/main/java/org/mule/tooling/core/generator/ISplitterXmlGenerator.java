package org.mule.tooling.core.generator;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.CompartmentLane;

public interface ISplitterXmlGenerator extends INodeXmlGenerator {
	
	/**
	 * Produces the element that starts the route for one lane.
	 */
	public IElementWrapper contributeRouteStart(CompartmentLane lane, IFlowTransformerContext context);

	/**
	 * dom4j generation path: closes the route of one lane once its entries are written.
	 */
	default void contributeRouteFinish(CompartmentLane lane, FlowTransformerContext context) {
	}
}
