/*
 * Reads a route element from a definition DOM into a RouteDefinition and wraps it in a
 * NamedComponentMeta that allows any content. createNodeDefinition sets the route reference from
 * the name attribute and leaves the remaining attributes to initializeRoute. Subclasses can reuse
 * or override that step.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.Category;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.RouteDefinition;
import org.w3c.dom.Element;

public class RouteContributionHandler extends AbstractContributionHandler<RouteDefinition> {
  private static final String ROW_NUMBER = "rowNumber";
  private static final String LAYOUT_FACTORY_ID = "layoutFactoryId";
  private static final String CHILDREN_CREATOR_ID = "childrenCreatorId";
  private static final String EDIT_POLICY_FACTORY_ID = "editPolicyFactoryId";
  private static final String PATH_EXPRESSION_ATTRIBUTE = "pathExpression";
  public static final String CATEGORY_ATTRIBUTE = "category";
  public static final String DEFAULT_ATTRIBUTE = "default";
  public static final String COLLAPSABLE_ATTRIBUTE = "collapsable";
  public static final String ACCEPTS_ELEMENTS_ATTRIBUTE = "acceptsElements";
  public static final String TITLE_RESOLVER = "titleResolver";


  @Override
  protected String getDefaultCategory(Element componentElement) {
    String categoryAttribute = componentElement.getAttribute(CATEGORY_ATTRIBUTE);
    return StringUtils.isEmpty(categoryAttribute) ? Category.SCOPES.getCategoryString() : categoryAttribute;
  }

  @Override
  protected AbstractComponentMeta createComponentMeta(Namespace namespace, RouteDefinition route,
      LinkedHashMap<String, AttributeCategory> commonProperties, HashSet<String> groups) {
    NamedComponentMeta namedComponentMeta = new NamedComponentMeta(route.getMuleElement(), namespace, route, commonProperties, groups);
    namedComponentMeta.setAllowAny(true);
    return namedComponentMeta;
  }

  @Override
  protected RouteDefinition createNodeDefinition(Namespace namespace, Element componentElement) {
    RouteDefinition route = new RouteDefinition();
    route.setRouteRef(componentElement.getAttribute("name"));
    initializeRoute(route, namespace, componentElement);
    return route;
  }

  protected void initializeRoute(RouteDefinition route, Namespace namespace, Element componentElement) {
    // Boolean attributes here are compared ignoring case, so "TRUE" and "True" both count as true.
    route.setCollapsable("true".equalsIgnoreCase(componentElement.getAttribute(COLLAPSABLE_ATTRIBUTE)));
    route.setLayoutFactoryId(componentElement.getAttribute(LAYOUT_FACTORY_ID));
    route.setChildrenCreatorId(componentElement.getAttribute(CHILDREN_CREATOR_ID));
    route.setEditPolicyFactoryId(componentElement.getAttribute(EDIT_POLICY_FACTORY_ID));

    route.setRequired("true".equalsIgnoreCase(componentElement.getAttribute("required")));

    // The occurrence bounds are set only when the attribute has non-whitespace text; otherwise the
    // definition keeps its own value. A non-numeric value throws NumberFormatException out of the
    // load.
    String maxOccurrenceStr = componentElement.getAttribute("maxOccurrence");
    if (StringUtils.isNotBlank(maxOccurrenceStr)) {
      route.setMaxOccurrence(Integer.parseInt(maxOccurrenceStr));
    }

    String minOccurrenceStr = componentElement.getAttribute("minOccurrence");
    if (StringUtils.isNotBlank(minOccurrenceStr)) {
      route.setMinOccurrence(Integer.parseInt(minOccurrenceStr));
    }

    route.setCaption(componentElement.getAttribute("caption"));
    final String attrXmlOrder = componentElement.getAttribute("xmlOrder");

    // xmlOrder is parsed whenever the attribute is non-empty. A missing attribute leaves the
    // definition's own order in place.
    if (StringUtils.isNotEmpty(attrXmlOrder)) {
      route.setXmlOrder(Integer.parseInt(attrXmlOrder));
    }

    // A missing or empty pathExpression becomes the literal "${type}".
    route.setPathExpression(componentElement.getAttribute(PATH_EXPRESSION_ATTRIBUTE).isEmpty() ? "${type}" : componentElement.getAttribute(PATH_EXPRESSION_ATTRIBUTE));
    String rowNumberStr = componentElement.getAttribute(ROW_NUMBER);
    // rowNumber is always set, and a blank or missing attribute gives 0.
    int rowNumber = StringUtils.isNotBlank(rowNumberStr)? Integer.parseInt(rowNumberStr) : 0;
    route.setRowNumber(rowNumber);
    // Routes are never shown in the palette, whatever the element says.
    route.setVisibleInPalette(false);
  }

  @Override
  protected Stereotype getDefaultStereotype() {
    return MuleStereotypes.PROCESSOR;
  }
}
