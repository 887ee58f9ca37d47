package org.mule.tooling.dfl.dFL;

/**
 * Node AnyDateLiteral of the DFL model.
 */
public interface AnyDateLiteral extends KeyExpression, LiteralValuePattern, LiteralValue
{
  String getValue();

  void setValue(String value);
}
