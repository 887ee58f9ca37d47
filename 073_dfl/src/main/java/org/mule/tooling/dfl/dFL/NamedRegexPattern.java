/*
 * Named pattern combining a nested named pattern, a regex string and an expression.
 */
package org.mule.tooling.dfl.dFL;

public interface NamedRegexPattern extends NamedPattern
{
  NamedPattern getName();

  void setName(NamedPattern value);

  String getRegex();

  void setRegex(String value);

  Expression getExpression();

  void setExpression(Expression value);
}
