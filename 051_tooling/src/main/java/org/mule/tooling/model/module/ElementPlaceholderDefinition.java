/*
 * Node definition for a placeholder slot, holding an order string and flags for which kinds of
 * children the slot accepts. Its matches returns false for every name, so it is never chosen by
 * element name, and visitors reach it only through visitElementPlaceholderDefinition.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class ElementPlaceholderDefinition extends NodeDefinition {

  /**
   * Kept as given, as text; nothing in this class parses or compares it.
   */
  private String order;
  private boolean allowsInbound;
  private boolean allowsOutbound;
  private boolean allowsMessageProcessors;
  private boolean allowsMultipleChildren;

  public String getOrder() {
    return order;
  }

  public void setOrder(String order) {
    this.order = order;
  }

  public boolean isAllowsInbound() {
    return allowsInbound;
  }

  public void setAllowsInbound(boolean allowsInbound) {
    this.allowsInbound = allowsInbound;
  }

  public boolean isAllowsOutbound() {
    return allowsOutbound;
  }

  public void setAllowsOutbound(boolean allowsOutbound) {
    this.allowsOutbound = allowsOutbound;
  }

  public boolean isAllowsMessageProcessors() {
    return allowsMessageProcessors;
  }

  public void setAllowsMessageProcessors(boolean allowsMessageProcessors) {
    this.allowsMessageProcessors = allowsMessageProcessors;
  }

  public boolean isAllowsMultipleChildren() {
    return allowsMultipleChildren;
  }

  public void setAllowsMultipleChildren(boolean allowsMultipleChildren) {
    this.allowsMultipleChildren = allowsMultipleChildren;
  }

  @Override
  public boolean matches(QName name) {
    // False for any input, including null.
    return false;
  }


  @Override
  public void accept(NodeDefinitionVisitor visitor) {
    // Double dispatch: the visitor's placeholder-specific method receives this object.
    visitor.visitElementPlaceholderDefinition(this);
  }
}
