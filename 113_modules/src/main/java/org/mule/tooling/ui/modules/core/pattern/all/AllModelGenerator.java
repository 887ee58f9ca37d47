/*
 * Rebuilds the UI model of an all router from XML: tracking settings are read through
 * TrackingMixin, and each child element of the all element becomes one route in a fresh
 * compartment lane. A processor-chain child forms a route holding its own contents; any other
 * child is marked as a single-element route that delegates to that child, and its lane records
 * that it had one element, which AllXmlGenerator checks when deciding whether to wrap the lane in
 * a processor-chain again.
 */
package org.mule.tooling.ui.modules.core.pattern.all;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.ISplitterModelGenerator;
import org.mule.tooling.core.generator.SplitterRoute;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.ui.modules.core.pattern.choice.TrackingMixin;

/**
 * Generate the UI model from the XML for the <all> element.
 *
 * 
 */
public class AllModelGenerator implements ISplitterModelGenerator {

    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        TrackingMixin.generateModel(muleModel, uiModel);
    }

    public List<SplitterRoute> generateRoutes(Element muleModel, SplitterNode uiModel, String version)
    {
        List<SplitterRoute> routes = new ArrayList<SplitterRoute>();

        // every child element becomes a route in its own lane
        List<Element> allChildren = muleModel.elements();
        for (Element child : allChildren)
        {
            CompartmentLane lane = MessageFlowFactory.createCompartmentLane();

            // a processor-chain is a route by itself; any other child is a single-element route
            String qualifiedName = child.getQualifiedName();
            // The test uses the qualified name, so a processor-chain written with a namespace
            // prefix, such as mule:processor-chain, takes the single-element branch.
            if (qualifiedName.equals("processor-chain"))
            {
                routes.add(new SplitterRoute(lane, child));
            }
            else
            {
                SplitterRoute splitterRoute = new SplitterRoute(lane, child);
                splitterRoute.setHasOnlyOneElement(true);
                splitterRoute.setDelegateToChild(true);
                lane.setHadOnlyOneElement(true);
                routes.add(splitterRoute);
            }
        }
        return routes;
    }

    protected boolean nodeMatches(Element node, Namespace namespace, String name) {
        if (node.getNamespace().getURI().equals(namespace.getURI())
                && name.equals(node.getName())) {
            return true;
        }
        return false;
    }

}
