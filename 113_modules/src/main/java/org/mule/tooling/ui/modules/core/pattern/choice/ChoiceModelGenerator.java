/*
 * Converts a parsed Mule choice element into diagram model data. generate attaches tracking data
 * to the entity and, for message flow nodes, component metadata. generateRoutes walks the
 * element's direct children in order and builds one compartment lane and one SplitterRoute for
 * each when or otherwise child. Each route's settings go into a property collection that is keyed
 * by its lane's entity id and merged into the splitter's own properties, which are written back
 * once all children are handled. Any other child gets no route and is flagged unknown.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.ISplitterModelGenerator;
import org.mule.tooling.core.generator.SplitterRoute;
import org.mule.tooling.core.sax.ElementWithLocation;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;

public class ChoiceModelGenerator implements ISplitterModelGenerator {


	private static final String PROCESSOR_CHAIN = "processor-chain";

	@Override
	public void generate(final Element muleModel, final MessageFlowEntity uiModel) {
		TrackingMixin.generateModel(muleModel, uiModel);
		// Entities that are not message flow nodes get only the tracking data, not the metadata.
		if (uiModel instanceof IMessageFlowNode) {
			AbstractComponentMeta.addMeta((IMessageFlowNode) uiModel, muleModel);
		}
	}

	@Override
	public List<SplitterRoute> generateRoutes(Element muleModel, SplitterNode uiModel, String version) {
		List<SplitterRoute> routes = new ArrayList<SplitterRoute>();
		List<Element> choiceChildren = muleModel.elements();
		// Route collections are added to this map during the loop and reach the splitter only
		// through setProperties after the loop.
		PropertyCollectionMap splitterProps = new PropertyCollectionMap(uiModel.getProperties());
		for (Element child : choiceChildren) {
			// Both the namespace URI and the local name must match, so a when or otherwise element
			// in another namespace falls through to the unknown branch.
			boolean isOtherwise = nodeMatches(child, IMuleNamespaces.NS_MULE, "otherwise");
			boolean isWhen = nodeMatches(child, IMuleNamespaces.NS_MULE, "when");

			if (isOtherwise) {
				markUnknownElements(child);
				CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
				lane.setChoiceOtherwiseLane(true);
				// The cast needs every child to be an ElementWithLocation, or a ClassCastException
				// is thrown. The lane index is the child's recorded index plus one, so a child at
				// index 2 gives lane 3.
				final int index = ((ElementWithLocation) child).getIndex() + 1;
				lane.setIndex(index);
				PropertyCollectionMap routeProps = new PropertyCollectionMap();

				// The flag is stored as the string "true"; ChoiceProperties.loadFrom treats any
				// non-null value here as set.
				routeProps.addProperty(ChoiceProperties.PROP_OTHERWISE, "true");
				preserveAttributes(child, routeProps);
				// Keying by lane entity id lets the properties page find this route's settings
				// again from the lane.
				splitterProps.addPropertyCollection(lane.getEntityId(), routeProps);
				SplitterRoute splitterRoute = new SplitterRoute(lane, child);
				// Unlike when routes, the otherwise route also carries its attributes as
				// name/value pairs and is marked as delegating to its child.
				preserveProperties(child, splitterRoute);
				splitterRoute.setDelegateToChild(true);
				splitterRoute.setOtherwise(true);
				routes.add(splitterRoute);

			} else if (isWhen) {
				markUnknownElements(child);
				CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
				final int index = ((ElementWithLocation) child).getIndex() + 1;
				lane.setIndex(index);
				PropertyCollectionMap routeProps = new PropertyCollectionMap();
				// dom4j returns null when the attribute is absent, so a when without an expression
				// stores null. The Attribute object itself is passed, not its value string.
				Attribute expression = child.attribute("expression");
				routeProps.addProperty(ChoiceProperties.PROP_EXPRESSION, expression);

				preserveAttributes(child, routeProps);

				splitterProps.addPropertyCollection(lane.getEntityId(), routeProps);
				SplitterRoute splitterRoute = new SplitterRoute(lane, child);
				routes.add(splitterRoute);
			} else {
				// Unrecognised children add no lane, so lane indexes can skip numbers.
				ElementWithLocation located = (ElementWithLocation) child;
				located.setUnknown(true);
			}
		}
		uiModel.setProperties(splitterProps.asPropertyCollection());
		return routes;
	}

	private void markUnknownElements(Element element) {
	}


	private boolean isProcessorChain(ElementWithLocation e) {
		return nodeMatches(e, IMuleNamespaces.NS_MULE, PROCESSOR_CHAIN);
	}

	/**
	 * Every attribute, keyed by qualified name, goes into a nested collection under
	 * PROP_ATTRIBUTES. For a when element, the expression therefore appears both under
	 * PROP_EXPRESSION and inside this nested collection.
	 */
	private void preserveAttributes(Element element, PropertyCollectionMap props) {
		PropertyCollectionMap inner = new PropertyCollectionMap();
		List<Attribute> attributes = element.attributes();
		for (Attribute attribute : attributes) {
			inner.addProperty(attribute.getQualifiedName(), attribute.getValue());
		}
		props.addPropertyCollection(ChoiceProperties.PROP_ATTRIBUTES, inner);
	}

	/**
	 * Copies every attribute of the element into the route's properties as name/value pairs.
	 */
	private void preserveProperties(Element element, SplitterRoute route) {
		List<Attribute> attributes = element.attributes();
		final List<SimpleEntry<String, String>> properties = route.getProperties();
		for (Attribute attribute : attributes) {
			final String name = attribute.getQualifiedName();
			final String value = attribute.getValue();
			SimpleEntry<String, String> pair = new SimpleEntry<>(name, value);
			properties.add(pair);
		}
	}

	/**
	 * The URI is compared, not the prefix, so any prefix bound to the Mule namespace matches.
	 */
	protected boolean nodeMatches(final Element node, final Namespace namespace, final String name) {
		if (node.getNamespace().getURI().equals(namespace.getURI()) && name.equals(node.getName())) {
			return true;
		}
		return false;
	}



}
