/*
 * Expression node holding a single child expression as its operand, readable and replaceable.
 */
package org.mule.tooling.dfl.dFL;

public interface Flatten extends Expression
{

  Expression getExpression();

  void setExpression(Expression value);
}
