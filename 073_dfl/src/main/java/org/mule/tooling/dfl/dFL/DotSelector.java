package org.mule.tooling.dfl.dFL;

/**
 * Node DotSelector of the DFL model.
 */
public interface DotSelector extends Expression
{
  Expression getData();

  void setData(Expression value);

  String getType();

  void setType(String value);

  SelectorOrFunction getSelector();

  void setSelector(SelectorOrFunction value);
}
