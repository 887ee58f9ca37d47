package org.mule.tooling.dfl.dFL;

/**
 * Node DynamicSelector of the DFL model.
 */
public interface DynamicSelector extends Expression
{
  Expression getData();

  void setData(Expression value);

  String getType();

  void setType(String value);

  Expression getExpression();

  void setExpression(Expression value);
}
