/*
 * Writes an all element in the Mule namespace for a splitter node, adds its tracking attributes
 * and namespaces through TrackingMixin, and makes the element the context's current parent while
 * its routes are written. For each route, contributeRouteStart and contributeRouteFinish wrap the
 * lane in a processor-chain unless the lane was read from a single child and still holds at most
 * one entry. Both methods make the same test, so a finish moves the parent back up only when its
 * start opened a chain.
 */
package org.mule.tooling.ui.modules.core.pattern.all;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.ISplitterXmlGenerator;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.modules.core.pattern.choice.TrackingMixin;

public class AllXmlGenerator implements ISplitterXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return TrackingMixin.getNamespaces(entity);
	}

    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {

        Element choiceElement = DocumentHelper.createElement(new QName("all", IMuleNamespaces.NS_MULE));
        context.getParent().add(choiceElement);
        context.setParent(choiceElement);

        TrackingMixin.addAttributeToElement(entity, choiceElement);

        return choiceElement;
    }

    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
        Element parent = context.getParent().getParent();
        context.setParent(parent);
    }

    public void contributeRouteStart(MessageFlowEntity route, FlowTransformerContext context) {
        boolean hadOnlyOneElement = false;

        if (route instanceof CompartmentLane) {
            CompartmentLane cl = (CompartmentLane) route;
            // A lane may have only one gesture, but after splitting we may end up with two
            hadOnlyOneElement = cl.getHadOnlyOneElement() && cl.getCompartmentLaneEntries().size() <= 1;
        }
        if (!hadOnlyOneElement) {
            Element chainElement = DocumentHelper.createElement(new QName("processor-chain", IMuleNamespaces.NS_MULE));
            context.getParent().add(chainElement);
            context.setParent(chainElement);
        }
    }

    public void contributeRouteFinish(MessageFlowEntity route, FlowTransformerContext context) {
        boolean hadOnlyOneElement = false;

        if (route instanceof CompartmentLane)
        {
            CompartmentLane cl = (CompartmentLane) route;
            // A lane may have only one gesture, but after splitting we may end up with two
            hadOnlyOneElement = cl.getHadOnlyOneElement() && cl.getCompartmentLaneEntries().size() <= 1;
        }

        if (!hadOnlyOneElement) {
            Element parent = context.getParent().getParent();
            context.setParent(parent);
        }
    }
}
