/*
 * Key expression holding a string value; unlike quoted strings, not a literal value.
 */
package org.mule.tooling.dfl.dFL;

public interface StringLiteral extends KeyExpression
{
  String getValue();

  void setValue(String value);
}
