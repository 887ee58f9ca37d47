/*
 * Named pattern that nests another named pattern as its name, plus a condition expression and a
 * further expression.
 */
package org.mule.tooling.dfl.dFL;

public interface NamedExpressionPattern extends NamedPattern
{
  NamedPattern getName();

  void setName(NamedPattern value);

  Expression getCondition();

  void setCondition(Expression value);

  Expression getExpression();

  void setExpression(Expression value);
}
