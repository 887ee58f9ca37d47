package org.mule.tooling.dfl.dFL;

/**
 * Node UnaryMinus of the DFL model.
 */
public interface UnaryMinus extends Expression
{
  Expression getExpression();

  void setExpression(Expression value);
}
