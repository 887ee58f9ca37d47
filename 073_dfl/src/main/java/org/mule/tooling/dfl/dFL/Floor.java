/*
 * Expression node carrying one operand expression, exposed through a getter and setter.
 */
package org.mule.tooling.dfl.dFL;

public interface Floor extends Expression
{

  Expression getExpression();

  void setExpression(Expression value);
}
