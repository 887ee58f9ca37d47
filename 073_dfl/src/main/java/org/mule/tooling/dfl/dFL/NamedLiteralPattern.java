/*
 * Named pattern combining a nested named pattern, a literal value pattern and an expression, each
 * settable.
 */
package org.mule.tooling.dfl.dFL;

public interface NamedLiteralPattern extends NamedPattern
{
  NamedPattern getName();

  void setName(NamedPattern value);

  LiteralValuePattern getLiteral();

  void setLiteral(LiteralValuePattern value);

  Expression getExpression();

  void setExpression(Expression value);
}
