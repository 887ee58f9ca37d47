/*
 * AttributeElement variant that adds one expression to the inherited namespace, name and value.
 */
package org.mule.tooling.dfl.dFL;

public interface Attribute extends AttributeElement
{
  Expression getExpression();

  void setExpression(Expression value);

} // Attribute
