/*
 * Describes a route inside a routing node: which children it accepts, how it is laid out and
 * ordered in XML, and how many times it may occur. Layout, editing and creation behaviour are
 * referred to by string ids, and routeRef names another nested definition that SplitterDefinition
 * resolves and fills with these settings. A route always reports that it contributes to the path
 * and is never graphical.
 */
package org.mule.tooling.model.module;

import java.util.List;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IPathExpression;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;

public class RouteDefinition extends NestedDefinition implements IPathExpression{
  /**
   * Filter deciding which node definitions may be placed in this route; it stays null until set.
   */
  private INodeDefinitionFilter acceptsFilter;

  private boolean isCollapsable;

  private String prompt;

  private String pathExpression;

  private boolean showsResponse;

  private int rowNumber;

  private String layoutFactoryId;

  /**
   * Starts at -1 until setXmlOrder is called.
   */
  private int xmlOrder = -1;

  private String childrenCreatorId;

  private String editPolicyFactoryId;

  private String updateParticipantId;

  /**
   * Id of another nested definition, looked up through the module manager by
   * SplitterDefinition.getRouteDefinitions.
   */
  private String routeRef;

  private boolean required;
  
  private boolean hasAttributes;
  
  /**
   * Occurrence bounds default to 0 and Integer.MAX_VALUE, so a route with neither set has no
   * effective limit on how many times it appears.
   */
  private int minOccurrence;
  
  private int maxOccurrence = Integer.MAX_VALUE;
  
  private String caption;



  /**
   * Compares only against the single inherited mule element; a null element never matches, even
   * when the argument is null.
   */
  @Override
  public boolean matches(QName muleElement) {
    if (getMuleElement()!=null && getMuleElement().equals(muleElement)) {
      return true;
    }
    return false;
  }
  
  public void accept(NodeDefinitionVisitor visitor){
    visitor.visitRouteDefinition(this);
  }

  public INodeDefinitionFilter getAcceptsFilter() {
    return acceptsFilter;
  }

  public void setAcceptsFilter(INodeDefinitionFilter filter) {
    this.acceptsFilter = filter;
  }
  
  public boolean isGraphical(){
    return false;
  }


  public boolean isCollapsable() {
    return isCollapsable;
  }


  public void setCollapsable(boolean isCollapsable) {
    this.isCollapsable = isCollapsable;
  }


  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }


  public String getPrompt() {
    return prompt;
  }


  @Override
  public String getPathExpression() {
    return pathExpression;
  }


  public void setPathExpression(String pathExpression) {
    this.pathExpression = pathExpression;
  }


  /**
   * Fixed true regardless of pathExpression, which may still be null.
   */
  public boolean contributesToPath() {
    return true;
  }


  public boolean isShowsResponse() {
    return showsResponse;
  }


  public void setShowsResponse(boolean showsResponse) {
    this.showsResponse = showsResponse;
  }

  public void setRowNumber(int rowNumber) {
    this.rowNumber = rowNumber;
  }

  public int getRowNumber() {
    return rowNumber;
  }

  public String getLayoutFactoryId() {
    return layoutFactoryId;
  }

  public void setLayoutFactoryId(String layoutManagerId) {
    this.layoutFactoryId = layoutManagerId;
  }

  public void setXmlOrder(int xmlOrder) {
    this.xmlOrder = xmlOrder;
  }

  public int getXmlOrder() {
    return xmlOrder;
  }

  public String getChildrenCreatorId() {
    return childrenCreatorId;
  }

  public void setChildrenCreatorId(String childrenCreatorId) {
    this.childrenCreatorId = childrenCreatorId;
  }

  public String getEditPolicyFactoryId() {
    return editPolicyFactoryId;
  }

  public void setEditPolicyFactoryId(String editPolicyFactoryId) {
    this.editPolicyFactoryId = editPolicyFactoryId;
  }

  public void setUpdateParticipantId(String updateParticipantId) {
    this.updateParticipantId = updateParticipantId;
  }

  public String getUpdateParticipantId() {
    return updateParticipantId;
  }

  public void setRouteRef(String routeRef) {
    this.routeRef = routeRef;
  }

  public String getRouteRef() {
    return routeRef;
  }

  public boolean hasAttributes() {
    return hasAttributes;
  }

  public void setHasAttributes(boolean hasAttributes) {
    this.hasAttributes = hasAttributes;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public int getMinOccurrence() {
    return minOccurrence;
  }

  public void setMinOccurrence(int minOccurrence) {
    this.minOccurrence = minOccurrence;
  }

  public int getMaxOccurrence() {
    return maxOccurrence;
  }

  public void setMaxOccurrence(int maxOccurrence) {
    this.maxOccurrence = maxOccurrence;
  }
  
  public String getCaption() {
    return caption;
  }
  
  public void setCaption(String caption) {
    this.caption = caption;
  }
  /**
   * Counts lanes that are Route instances whose definition equals this one; other lane types are
   * skipped. For lanes [route of this, route of another definition, a non-route lane] the result
   * is 1.
   */
  public long count(List<CompartmentLane> lanes) {
    return lanes.stream().filter(Route.class::isInstance).map(Route.class::cast).filter(
                                                                                       route -> route.getDefinition().equals(this)).count();
  }
}
