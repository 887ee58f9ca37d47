/*
 * Turns the child elements of a router element into route lanes for a splitter node.
 * generateRoutes walks the children in the order the wrapper returns them and looks up each
 * child's qualified name among the routes of the splitter node's definition. It builds a Route for
 * each match, and preserveAttributes copies every XML attribute of that child into the lane's
 * properties.
 */
package org.mule.tooling.ui.modules.core.router;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.NamedComponentMeta;

public class RouterModelGenerator extends NamedComponentMeta {

    public RouterModelGenerator(QName qname, Namespace defaultNamespace, NodeDefinition definition, LinkedHashMap<String, AttributeCategory> toLoadCategories, HashSet<String> doNotInheritArg) {
        super(qname, defaultNamespace, definition, toLoadCategories, doNotInheritArg);
    }

    @Override
    public List<CompartmentLane> generateRoutes(IElementWrapper element, SplitterNode splitterNode, String runtimeVersion) {

        List<CompartmentLane> routes = new ArrayList<>();

        // The splitter node's definition is cast to SplitterDefinition because the route
        // definitions are looked up on it.
        final SplitterDefinition definition = (SplitterDefinition) splitterNode.getDefinition();

        //Iterate over the list of route elements
        final INodeListWrapper<IElementWrapper> choiceChildren = element.getChildElements();
        for (IElementWrapper child : choiceChildren) {
            PropertyCollectionMap routeProps = new PropertyCollectionMap(child);
            final Optional<RouteDefinition> routeDefinition = definition.getRouteDefinition(child.getQName());
            // Children whose name matches no route definition are skipped, so the result can be
            // shorter than the child list, or empty when nothing matches.
            if (routeDefinition.isPresent()) {
                final Route lane = MessageFlowFactory.createRoute(child, 1, (routeDefinition.get()));
                lane.setDefinition(routeDefinition.get());
                // Attributes are copied before asPropertyCollection is called on the next line, so
                // the lane's property collection includes them.
                preserveAttributes(child, routeProps);
                lane.setProperties(routeProps.asPropertyCollection());
                routes.add(lane);
            }
        }
        return routes;

    }

    /**
     * Each attribute is added under its tag name with its text as the value; a repeated name is
     * passed to addProperty again, and how that map treats duplicates decides which value stays.
     */
    private void preserveAttributes(IElementWrapper element, PropertyCollectionMap props) {
        final IAttributeListWrapper attributes = element.getAttributes();
        for (IAttributeWrapper attribute : attributes) {
            props.addProperty(attribute.getTagName(), attribute.getText());
        }
    }
}
