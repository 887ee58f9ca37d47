/*
 * Expression node that holds a single ObjectPattern, with the same shape as the closed-ordered
 * variant.
 */
package org.mule.tooling.dfl.dFL;

public interface ClosedSimpleMultipleKeyValuePairObj extends Expression
{
  ObjectPattern getPattern();

  void setPattern(ObjectPattern value);

} // ClosedSimpleMultipleKeyValuePairObj
