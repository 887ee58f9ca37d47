/*
 * A variable directive: a name, a declared type expression and the expression for its value.
 */
package org.mule.tooling.dfl.dFL;

/**
 * Node VariableDirective of the DFL model.
 */
public interface VariableDirective extends Directive
{
  String getName();

  void setName(String value);

  TypeExpression getType();

  void setType(TypeExpression value);

  Expression getExpression();

  void setExpression(Expression value);
}
