package org.mule.tooling.dfl.dFL;

/**
 * Node ValueSelector of the DFL model.
 */
public interface ValueSelector extends Expression
{
  Expression getData();

  void setData(Expression value);

  StringSelector getSelector();

  void setSelector(StringSelector value);
}
