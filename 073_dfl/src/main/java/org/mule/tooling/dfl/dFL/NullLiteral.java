/*
 * Null literal usable as key, literal and pattern, keeping its text as a string.
 */
package org.mule.tooling.dfl.dFL;

public interface NullLiteral extends KeyExpression, LiteralValuePattern, LiteralValue
{
  String getValue();

  void setValue(String value);
}
