/*
 * Single-operand expression node named Round, holding one child expression.
 */
package org.mule.tooling.dfl.dFL;

public interface Round extends Expression
{

  Expression getExpression();

  void setExpression(Expression value);
}
