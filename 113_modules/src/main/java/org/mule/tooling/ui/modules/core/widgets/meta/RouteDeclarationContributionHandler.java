/*
 * Builds RouteDefinitions for route declarations through the createNodeDefinition overload that
 * also receives the artifact and the loader handler; the two-argument overload returns null. Each
 * definition gets a filter of accepted stereotypes, a qualified element name and the artifact id
 * as its bundle symbolic name. It is then wrapped in a NestedComponentMeta.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.dom.ElementUtils;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.IModuleLoaderHandler;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;
import org.mule.tooling.ui.modules.internal.meta.StereotypeParser;
import org.w3c.dom.Element;

public class RouteDeclarationContributionHandler extends AbstractContributionHandler<RouteDefinition> {

  @Override
  protected String getDefaultCategory(Element componentElement) {
    // Declarations carry no category, so the empty string is returned.
    return "";
  }

  @Override
  protected AbstractComponentMeta createComponentMeta(Namespace namespace, RouteDefinition routeDefinition, LinkedHashMap<String, AttributeCategory> commonProperties, HashSet<String> groups) {
    NestedComponentMeta nestedComponentMeta = new NestedComponentMeta(routeDefinition.getMuleElement(), namespace, routeDefinition, commonProperties, groups);
    // Marks the definition as having attributes exactly when the shared property map is non-empty,
    // as a side effect of building the meta.
    routeDefinition.setHasAttributes(!commonProperties.isEmpty());
    return nestedComponentMeta;
  }

  @Override
  protected RouteDefinition createNodeDefinition(Namespace namespace, Element componentElement, Artifact muleArtifact, IModuleLoaderHandler iModuleLoaderHandler) {
    RouteDefinition routeDefinition = new RouteDefinition();
    configureAllowedStereotypesFilter(routeDefinition,  namespace, componentElement);
    String localName = componentElement.getAttribute("localId");
    final String xmlname = componentElement.getAttribute("xmlname");
    // xmlname replaces localId only when it has non-whitespace text.
    if (StringUtils.isNotBlank(xmlname)) {
      localName = xmlname;
    }
    routeDefinition.setMuleElement(createQName(namespace, localName));
    // Needs a non-null artifact, since its id is read here.
    routeDefinition.setBundleSymbolicName(muleArtifact.getId());
    return routeDefinition;
  }

  /**
   * Collects the stereotypes from every stereotype element under every allowed-stereotypes
   * element. getElementsByTagName searches descendants at any depth, not only direct children.
   */
  private void configureAllowedStereotypesFilter(RouteDefinition routeDefinition,  Namespace namespace, Element componentElement) {
    List<Stereotype> allowedStereotypes = new ArrayList<Stereotype>();
    final StereotypeParser stereotypeParser = new StereotypeParser();
    for (Element allowedStereotypesElement : ElementUtils.toElemList(componentElement.getElementsByTagName("allowed-stereotypes"))) {
      for (Element stereotypeElement : ElementUtils.toElemList(allowedStereotypesElement.getElementsByTagName("stereotype"))) {
        allowedStereotypes.add(stereotypeParser.processStereotype(stereotypeElement));
      }
    }

    // With no stereotypes declared, the route accepts processors only.
    if (allowedStereotypes.isEmpty()) {
      allowedStereotypes.add(MuleStereotypes.PROCESSOR);
    }

    routeDefinition.setAcceptsFilter(NodeDefinitionFilterFactory.createFilter(allowedStereotypes));
  }

  @Override
  protected RouteDefinition createNodeDefinition(Namespace namespace, Element componentElement) {
    return null;
  }

  @Override
  protected Stereotype getDefaultStereotype() {
    return MuleStereotypes.PROCESSOR;
  }
}
