/*
 * Node definition for a scope tied to one qualified XML element name, with a label and flags for
 * forced response, multiple children, nesting position, scope-only use and exclusion of inbounds.
 * matches compares a given name with that element, and accept routes visitors to
 * visitScopeDefinition.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class ScopeDefinition extends NodeDefinition {

  /**
   * Must be set before matches is called, because matches dereferences it and throws on null.
   */
  private QName muleElement;
  private String scopeLabel;
  private boolean forcesResponse;
  private boolean allowsMultipleChildren;
  private boolean nestedLast;
  private boolean isScopeOnly;
  private boolean allowsAllExceptInbounds;

  public boolean isScopeOnly() {
    return isScopeOnly;
  }

  public void setScopeOnly(boolean isScopeOnly) {
    this.isScopeOnly = isScopeOnly;
  }

  public boolean isNestedLast() {
    return nestedLast;
  }

  public void setNestedLast(boolean nestedLast) {
    this.nestedLast = nestedLast;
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

  public boolean isForcesResponse() {
    return forcesResponse;
  }

  public void setForcesResponse(boolean forcesResponse) {
    this.forcesResponse = forcesResponse;
  }

  public boolean isAllowsMultipleChildren() {
    return allowsMultipleChildren;
  }

  public void setAllowsMultipleChildren(boolean allowsMultipleChildren) {
    this.allowsMultipleChildren = allowsMultipleChildren;
  }

  @Override
  public boolean matches(QName name) {
    // QName equality compares namespace URI and local part and ignores the prefix, so names
    // differing only in prefix still match.
    return muleElement.equals(name);
  }

  public boolean isAllowsAllExceptInbounds() {
    return allowsAllExceptInbounds;
  }

  public void setAllowsAllExceptInbounds(boolean allowsAllExceptInbounds) {
    this.allowsAllExceptInbounds = allowsAllExceptInbounds;
  }


  @Override
  public void accept(NodeDefinitionVisitor visitor) {
    // Double dispatch: subclasses that do not override this are visited as plain scopes.
    visitor.visitScopeDefinition(this);
  }
}
