package org.mule.tooling.dfl.dFL;

/**
 * Name is a plain string; the condition is separate from the inherited result expression.
 */
public interface NamedExpressionPattern extends PatternDefinition
{
  String getName();

  void setName(String value);

  Expression getCondition();

  void setCondition(Expression value);
}
