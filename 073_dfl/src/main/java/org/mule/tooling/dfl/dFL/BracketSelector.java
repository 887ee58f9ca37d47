package org.mule.tooling.dfl.dFL;

/**
 * Node BracketSelector of the DFL model.
 */
public interface BracketSelector extends Expression
{
  Expression getData();

  void setData(Expression value);

  String getType();

  void setType(String value);

  Selector getSelector();

  void setSelector(Selector value);
}
