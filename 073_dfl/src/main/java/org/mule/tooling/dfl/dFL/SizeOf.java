/*
 * Single-operand expression node named SizeOf, holding one child expression.
 */
package org.mule.tooling.dfl.dFL;

public interface SizeOf extends Expression
{

  Expression getExpression();

  void setExpression(Expression value);
}
