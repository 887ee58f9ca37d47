/*
 * String literal usable as literal value and pattern, stored as text.
 */
package org.mule.tooling.dfl.dFL;

public interface QuotedStringLiteral extends LiteralValuePattern, LiteralValue
{
  String getValue();

  void setValue(String value);
}
