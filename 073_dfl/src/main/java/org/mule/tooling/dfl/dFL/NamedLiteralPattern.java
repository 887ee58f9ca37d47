package org.mule.tooling.dfl.dFL;

/**
 * Same as LiteralPattern, with an added name string.
 */
public interface NamedLiteralPattern extends NamedPattern
{
  VariableDefinition getName();

  void setName(VariableDefinition value);

  LiteralValuePattern getLiteral();

  void setLiteral(LiteralValuePattern value);

  Expression getExpression();

  void setExpression(Expression value);
}
