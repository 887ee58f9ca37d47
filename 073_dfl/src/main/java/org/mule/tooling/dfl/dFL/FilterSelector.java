package org.mule.tooling.dfl.dFL;

/**
 * Node FilterSelector of the DFL model.
 */
public interface FilterSelector extends Expression
{
  Expression getData();

  void setData(Expression value);

  Expression getExpression();

  void setExpression(Expression value);
}
