package org.mule.tooling.dfl.dFL;

/**
 * Node BooleanLiteral of the DFL model.
 */
public interface BooleanLiteral extends KeyExpression, LiteralValuePattern, LiteralValue
{
  boolean isValue();

  void setValue(boolean value);
}
