package org.mule.tooling.core.generator;

import org.dom4j.Element;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public interface ISplitterXmlGenerator extends INodeXmlGenerator {
	
	/**
	 * Produces the element that starts the route for one lane.
	 */
	public IElementWrapper contributeRouteStart(CompartmentLane lane, IFlowTransformerContext context);

	/**
	 * dom4j generation path: the splitter's element becomes the parent of its routes.
	 */
	@Override
	default Element start(MessageFlowEntity node, FlowTransformerContext context) {
		Element element = INodeXmlGenerator.super.start(node, context);
		if (element != null) {
			context.setParent(element);
		}
		return element;
	}

	/**
	 * dom4j generation path: opens the route of one lane; the route's element, when the lane has
	 * one, becomes the parent of the lane's entries. The caller restores the parent after the lane.
	 */
	default void contributeRouteStart(MessageFlowEntity route, FlowTransformerContext context) {
		IElementWrapper created = contributeRouteStart((CompartmentLane) route, (IFlowTransformerContext) context);
		if (created != null) {
			Element element = (Element) ((AbstractNodeWrapperDOM4J) created).getNode();
			if (element.getParent() == null) {
				context.getParent().add(element);
			}
			context.setParent(element);
		}
	}

	/**
	 * dom4j generation path: closes the route of one lane once its entries are written.
	 */
	default void contributeRouteFinish(MessageFlowEntity route, FlowTransformerContext context) {
	}
}
