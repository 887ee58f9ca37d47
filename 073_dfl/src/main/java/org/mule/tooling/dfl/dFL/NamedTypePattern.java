package org.mule.tooling.dfl.dFL;

/**
 * A variable bound to a value matched against a type expression.
 */
public interface NamedTypePattern extends NamedPattern
{
  NamedPattern getName();

  void setName(NamedPattern value);

  TypeExpression getType();

  void setType(TypeExpression value);

  Expression getExpression();

  void setExpression(Expression value);
}
