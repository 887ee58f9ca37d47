/*
 * Expression node that holds a single ObjectPattern, distinct from its closed-simple counterpart
 * only by type.
 */
package org.mule.tooling.dfl.dFL;

public interface ClosedOrderedMultipleKeyValuePairObj extends Expression
{
  ObjectPattern getPattern();

  void setPattern(ObjectPattern value);

} // ClosedOrderedMultipleKeyValuePairObj
