package org.mule.tooling.core.generator;

import org.dom4j.Element;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.core.dom.dom4j.impl.DOM4JFactory;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public interface ISplitterXmlGenerator extends INodeXmlGenerator {
	
	/**
	 * Produces the element that starts the route for one lane. A generator written against dom4j
	 * opens the route in the dom4j path's context and gives the element it opened, if any.
	 */
	public default IElementWrapper contributeRouteStart(CompartmentLane lane, IFlowTransformerContext context) {
		FlowTransformerContext dom4jContext = (FlowTransformerContext) context;
		Element parent = dom4jContext.getParent();
		contributeRouteStart((MessageFlowEntity) lane, dom4jContext);
		return dom4jContext.getParent() != parent ? DOM4JFactory.wrapElement(dom4jContext.getParent()) : null;
	}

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
