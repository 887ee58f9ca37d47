/*
 * A lambda node: types and parameters are lists edited in place, while the return type and body
 * expression have setters.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node LambdaLiteral of the DFL model.
 */
public interface LambdaLiteral extends Expression
{
  EList<TypeExpression> getTypes();

  EList<FunctionParameter> getFParameters();

  TypeExpression getRetType();

  void setRetType(TypeExpression value);

  Expression getExpression();

  void setExpression(Expression value);
}
