/*
 * Expression node that wraps one inner expression.
 */
package org.mule.tooling.dfl.dFL;

public interface EnclosedExpression extends Expression
{
  Expression getExpression();

  void setExpression(Expression value);

} // EnclosedExpression
