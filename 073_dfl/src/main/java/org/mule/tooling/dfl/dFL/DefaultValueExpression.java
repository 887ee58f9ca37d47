/*
 * Expression node that pairs an element expression with a default expression.
 */
package org.mule.tooling.dfl.dFL;

public interface DefaultValueExpression extends Expression
{
  Expression getElement();

  void setElement(Expression value);

  Expression getDefault();

  void setDefault(Expression value);

} // DefaultValueExpression
