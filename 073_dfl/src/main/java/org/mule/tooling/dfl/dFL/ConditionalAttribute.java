/*
 * AttributeElement variant that adds a condition expression.
 */
package org.mule.tooling.dfl.dFL;

public interface ConditionalAttribute extends AttributeElement
{
  Expression getCondition();

  void setCondition(Expression value);

} // ConditionalAttribute
