package org.mule.tooling.dfl.dFL;

/**
 * Node ConditionalArrayElement of the DFL model.
 */
public interface ConditionalArrayElement extends ArrayElement
{
  Expression getExpression();

  void setExpression(Expression value);

  Expression getCondition();

  void setCondition(Expression value);
}
