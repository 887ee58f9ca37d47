package org.mule.tooling.dfl.dFL;

/**
 * Node OrderedMultipleKeyValuePairObj of the DFL model.
 */
public interface OrderedMultipleKeyValuePairObj extends Expression
{
  ObjectPattern getPattern();

  void setPattern(ObjectPattern value);
}
