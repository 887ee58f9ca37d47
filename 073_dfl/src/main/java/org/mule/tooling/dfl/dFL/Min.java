/*
 * Single-operand expression node named Min, holding one child expression.
 */
package org.mule.tooling.dfl.dFL;

public interface Min extends Expression
{

  Expression getExpression();

  void setExpression(Expression value);
}
