/*
 * Expression node that groups an element expression, a function-name Variable, a live list of type
 * parameters and a ClojureOperatorOrOrExpression for its function part.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface BinaryFunction extends Expression
{
  Expression getElement();

  void setElement(Expression value);

  Variable getFunctionName();

  void setFunctionName(Variable value);

  EList<TypeExpression> getTypeParameters();

  ClojureOperatorOrOrExpression getFunction();

  void setFunction(ClojureOperatorOrOrExpression value);

} // BinaryFunction
