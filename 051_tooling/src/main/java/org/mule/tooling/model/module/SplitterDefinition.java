/*
 * Describes a splitter node that matches a set of XML element names and owns a list of route
 * stubs. Each stub's routeRef is resolved through the module manager when getRouteDefinitions
 * runs. The resolved definition receives the stub's layout, ordering and occurrence settings
 * before it is returned. getRouteDefinition then searches those completed routes by element name.
 */
package org.mule.tooling.model.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.messageflow.IPathExpression;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class SplitterDefinition extends NodeDefinition implements IPathExpression {

  private List<QName> muleElements = new ArrayList<QName>();

  private boolean contributesToPath;

  private String pathExpression;

  /**
   * Route stubs as set by setRouteDefintions; they must be set before getRouteDefinitions is
   * called, because their size is read there.
   */
  private List<RouteDefinition> routeDefinitions;

  /**
   * Resolved routes built by getRouteDefinitions; when its size differs from routeDefinitions,
   * resolution runs.
   */
  private List<RouteDefinition> completedDefinitions = new ArrayList<RouteDefinition>();

  public List<QName> getMuleElements() {
    return muleElements;
  }

  public void setMuleElements(List<QName> muleElements) {
    this.muleElements = muleElements;
  }

  public boolean matches(QName muleElement) {
    for (QName muleElementDefinition : muleElements) {
      if (muleElementDefinition.equals(muleElement)) {
        return true;
      }
    }
    return false;
  }

  public void accept(NodeDefinitionVisitor visitor) {
    visitor.visitSplitterDefinition(this);
  }

  public void setContributesToPath(boolean containsPathExpression) {
    this.contributesToPath = containsPathExpression;
  }

  public void setPathExpression(String pathExpression) {
    this.pathExpression = pathExpression;
  }

  public boolean getContributesToPath() {
    return contributesToPath;
  }

  @Override
  public String getPathExpression() {
    return pathExpression;
  }

  public List<RouteDefinition> getRouteDefinitions() {
    if (completedDefinitions.size() != routeDefinitions.size()) {
      IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
      routeDefinitions.forEach(route -> {
        String ref = route.getRouteRef();
        // Refs that the module manager does not resolve are left out, so the completed list can be
        // shorter than the stub list.
        RouteDefinition routeDefinition = (RouteDefinition) moduleManager.getNestedDefinition(ref);
        if (routeDefinition != null)
          completedDefinitions.add(completeRoute(route, routeDefinition));
      });
    }
    return completedDefinitions;
  }

  /**
   * Copies settings from the stub (routeDef1) onto the resolved definition (routeDef2) and hides
   * it from the palette; routeDef2 is changed in place and returned, not copied.
   */
  private RouteDefinition completeRoute(RouteDefinition routeDef1, RouteDefinition routeDef2) {
    routeDef2.setCollapsable(routeDef1.isCollapsable());
    routeDef2.setLayoutFactoryId(routeDef1.getLayoutFactoryId());
    routeDef2.setChildrenCreatorId(routeDef1.getChildrenCreatorId());
    routeDef2.setEditPolicyFactoryId(routeDef1.getEditPolicyFactoryId());
    routeDef2.setRequired(routeDef1.isRequired());
    routeDef2.setMinOccurrence(routeDef1.getMinOccurrence());
    routeDef2.setMaxOccurrence(routeDef1.getMaxOccurrence());
    routeDef2.setXmlOrder(routeDef1.getXmlOrder());
    routeDef2.setPathExpression(routeDef1.getPathExpression());
    routeDef2.setRowNumber(routeDef1.getRowNumber());
    routeDef2.setCaption(routeDef1.getCaption());
    routeDef2.setVisibleInPalette(false);
    return routeDef2;
  }

  public void setRouteDefintions(List<RouteDefinition> routeDefinitions) {
    this.routeDefinitions = routeDefinitions;

  }

  public Optional<RouteDefinition> getRouteDefinition(QName qname) {
    // Returns the first completed route whose own mule element equals qname, or empty when none
    // does.
    return getRouteDefinitions().stream().filter(def -> def.matches(qname)).findFirst();
  }

}
