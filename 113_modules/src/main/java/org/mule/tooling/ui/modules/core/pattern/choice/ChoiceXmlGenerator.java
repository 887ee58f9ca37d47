/*
 * Builds the XML for a choice router from the flow model, as a "choice" element holding one "when"
 * or "otherwise" element per non-empty lane. The context's current parent works as a cursor: start
 * and contributeRouteStart append an element and make it the parent, while contributeRouteFinish
 * and finish move back to its DOM parent. So calls must nest as start, then a start/finish pair
 * per route, then finish. Tracking attributes and namespaces come from TrackingMixin.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.ISplitterXmlGenerator;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class ChoiceXmlGenerator implements ISplitterXmlGenerator {

	private static final String INDEX = ";INDEX";
	private static final String INDEX2 = "auxiliary;index";

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return TrackingMixin.getNamespaces(entity);
	}

	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		final Element choiceElement = SAXUtils.createElement(new QName("choice", IMuleNamespaces.NS_MULE));
		if (entity instanceof PatternNode) {
			final PatternNode pn = (PatternNode) entity;
			if (pn.getProperties() != null) {
				// The stored index is copied as the ";INDEX" attribute only when it is present and
				// not "0".
				String index = PropertiesUtils.getPropertyValue(pn.getProperties().getProperties(), INDEX2);
				if ((index != null) && !index.equals("0"))
					choiceElement.addAttribute(INDEX, index);
				String propertyValue = PropertiesUtils.getPropertyValue(pn.getProperties().getProperties(),
						"auxiliary;moved-from");
				if (propertyValue != null) {
					choiceElement.addAttribute(";MOVED-FROM", propertyValue);
				}
			}
		}
		// The choice element is appended to the current parent and then becomes the parent, so
		// route elements created later nest inside it.
		context.getParent().add(choiceElement);
		context.setParent(choiceElement);
		TrackingMixin.addAttributeToElement(entity, choiceElement);
		return choiceElement;
	}

	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
		// Climbs from the current element to its DOM parent, which restores the earlier parent
		// only if every route's start has been matched by its finish.
		Element parent = context.getParent().getParent();
		context.setParent(parent);
	}

	public void contributeRouteStart(MessageFlowEntity route, FlowTransformerContext context) {
		// An empty lane adds no element, and contributeRouteFinish skips it the same way, so the
		// parent cursor stays balanced.
		if (isEmptyRoute(route))
			return;
		if (route instanceof CompartmentLane) {
			final CompartmentLane cl = (CompartmentLane) route;
			// Expects the top of the entity stack to be the splitter that owns this lane; the cast
			// fails on any other entity.
			SplitterNode splitter = (SplitterNode) context.getEntityStack().peek();
			final PropertyCollectionMap patternProps = new PropertyCollectionMap(splitter.getProperties());
			// Per-route settings are stored inside the splitter's properties, keyed by the lane's
			// entity id.
			final PropertyCollectionMap routeProps = patternProps.getPropertyCollectionMap(route.getEntityId());
			String expression = "";
			boolean isOtherWise = cl.isChoiceOtherwiseLane();
			if (routeProps != null) {
				ChoiceProperties choiceProps = new ChoiceProperties();
				choiceProps.loadFrom(routeProps);
				expression = choiceProps.getExpression();
				// The route is treated as otherwise if the lane says so or the stored settings
				// carry an otherwise value.
				isOtherWise = (choiceProps.getOtherWise() != null) || isOtherWise;
			}

			final Element whenElement = SAXUtils.createElement(new QName(isOtherWise ? "otherwise" : "when",
					IMuleNamespaces.NS_MULE));
			if (!isOtherWise) {
				whenElement.addAttribute("expression", expression);
			}

			if (routeProps != null) {
				PropertyCollectionMap as = routeProps.getPropertyCollectionMap("choice.attributes");
				if (as != null) {
					final List<Property> ps = as.getPropertiesMap().asPropertyList();
					for (final Property p : ps) {
						// "expression" is skipped here so a stored copy cannot replace the value
						// set from the choice settings.
						if (!p.getName().equals("expression"))
							whenElement.addAttribute(p.getName(), p.getValue());
					}
				}
			}
			// The lane index is stored one lower: lane 3 gives ";INDEX" "2", and lane 0 gets no
			// attribute.
			if (cl.getIndex() != 0) {
                String index1 = Integer.toString(cl.getIndex() - 1);
                whenElement.addAttribute(INDEX, index1);
			}

			context.getParent().add(whenElement);
			context.setParent(whenElement);
			context.getParent();
		}
	}

	private boolean isEmptyRoute(MessageFlowEntity route) {
		if (route instanceof CompartmentLane) {
			final CompartmentLane cl = (CompartmentLane) route;
			return cl.getCompartmentLaneEntries().isEmpty();
		}
		return false;
	}

	public void contributeRouteFinish(MessageFlowEntity route, FlowTransformerContext context) {
		if (isEmptyRoute(route))
			return;
		Element parent = context.getParent().getParent();
		context.setParent(parent);
	}

}
