package org.mule.tooling.dfl.dFL;

/**
 * Node DescendantSelector of the DFL model.
 */
public interface DescendantSelector extends Expression
{
  Expression getData();

  void setData(Expression value);

  String getType();

  void setType(String value);

  Selector getSelector();

  void setSelector(Selector value);
}
