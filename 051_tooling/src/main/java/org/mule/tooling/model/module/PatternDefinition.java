/*
 * Describes a palette node that maps to one or more XML element names. It carries flags for how
 * the node affects flow structure (split, join, response handling) and an optional path
 * expression. A parsed element is tied to this definition through matches, and visitors reach it
 * through accept, which dispatches to visitPatternDefinition.
 */
package org.mule.tooling.model.module;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.mule.tooling.core.Category;
import org.mule.tooling.model.messageflow.IPathExpression;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class PatternDefinition extends NodeDefinition implements IPathExpression {

  
  /**
   * Element names this definition stands for; the getter returns this list itself, so changes made
   * by callers are seen by matches.
   */
  private List<QName> muleElements = new ArrayList<QName>();
  
  
  private boolean causesSplit;

  private boolean causesJoin;
  
  private boolean processesResponse;
  
  private boolean contributesToPath;
  
  private String pathExpression;

  public List<QName> getMuleElements() {
    return muleElements;
  }

  public void setMuleElements(List<QName> muleElements) {
    this.muleElements = muleElements;
  }

  public boolean isCausesSplit() {
    return causesSplit;
  }

  public void setCausesSplit(boolean causesSplit) {
    this.causesSplit = causesSplit;
  }

  public boolean isCausesJoin() {
    return causesJoin;
  }

  public void setCausesJoin(boolean causesJoin) {
    this.causesJoin = causesJoin;
  }

  public boolean isProcessesResponse() {
    return processesResponse;
  }

  public void setProcessesResponse(boolean pocessesResponse) {
    this.processesResponse = pocessesResponse;
  }

  /**
   * True only when the inherited category id equals the cloud connectors category string.
   */
  public boolean isCloudConnector() {
    return getCategoryId().equals(Category.CLOUD_CONNECTORS.getCategoryString());
  }
  
  /**
   * Linear scan with QName equality, so namespace URI and local part must both agree; an empty
   * list matches nothing.
   */
  public boolean matches(QName muleElement){
    for(QName muleElementArrayPatternDefinition: muleElements){
      if(muleElementArrayPatternDefinition.equals(muleElement)){
        return true;
      }
    }
    return false;
  }
  
  public void accept(NodeDefinitionVisitor visitor){
    visitor.visitPatternDefinition(this);
  }
  
  public void setContributesToPath(boolean containsPathExpression) {
    this.contributesToPath = containsPathExpression;
  }
  
  public void setPathExpression(String pathExpression){
    this.pathExpression = pathExpression;
  }
  

  public boolean getContributesToPath() {
    return contributesToPath;
  }
  
  public String getPathExpression(){
    return pathExpression;
  }

}
