/*
 * Mutable node definition tied to one XML element name, with a scope label and flags for inbound,
 * outbound, message source, multiple children and editable properties. Callers fill it in through
 * setters after the no-argument constructor. Matching compares a name against the stored element,
 * and visitors dispatch to their multi-source handler.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class MultiSourceDefinition extends NodeDefinition {

  /**
   * The only field that matches reads, so it must be set before any matching.
   */
  private QName muleElement;
  private String scopeLabel;
  private boolean allowsInbound;
  private boolean allowsMessageSource;
  private boolean allowsOutbound;
  private boolean allowsMultipleChildren;
  private boolean propertiesEditable;

  /**
   * All flags start false, and the element and label start null.
   */
  public MultiSourceDefinition() {
  }

  public QName getMuleElement() {
    return muleElement;
  }

  public void setMuleElement(QName muleElement) {
    this.muleElement = muleElement;
  }

  public String getScopeLabel() {
    return scopeLabel;
  }

  public void setScopeLabel(String scopeLabel) {
    this.scopeLabel = scopeLabel;
  }

  public boolean isAllowsInbound() {
    return allowsInbound;
  }

  public void setAllowsInbound(boolean allowsInbound) {
    this.allowsInbound = allowsInbound;
  }

  public boolean isAllowsMessageSource() {
    return allowsMessageSource;
  }

  public void setAllowsMessageSource(boolean allowsMessageSource) {
    this.allowsMessageSource = allowsMessageSource;
  }

  public boolean isAllowsOutbound() {
    return allowsOutbound;
  }

  public void setAllowsOutbound(boolean allowsOutbound) {
    this.allowsOutbound = allowsOutbound;
  }

  public boolean isAllowsMultipleChildren() {
    return allowsMultipleChildren;
  }

  public void setAllowsMultipleChildren(boolean allowsMultipleChildren) {
    this.allowsMultipleChildren = allowsMultipleChildren;
  }

  public boolean isPropertiesEditable() {
    return propertiesEditable;
  }

  public void setPropertiesEditable(boolean propertiesEditable) {
    this.propertiesEditable = propertiesEditable;
  }

  @Override
  public boolean matches(QName name) {
    // Uses QName equality, so the namespace and local part must both agree; a null muleElement
    // throws NullPointerException here.
    return muleElement.equals(name);
  }

  @Override
  public void accept(NodeDefinitionVisitor visitor) {
    // Double dispatch: the visitor receives this object through its multi-source method.
    visitor.visitMultiSourceDefinition(this);
  }
}
