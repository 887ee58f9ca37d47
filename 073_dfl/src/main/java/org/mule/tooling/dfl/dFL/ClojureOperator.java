/*
 * Node holding two function parameters and an expression, each set through its own setter.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface ClojureOperator extends EObject
{
  FunctionParameter getParam1();

  void setParam1(FunctionParameter value);

  Expression getExpression();

  void setExpression(Expression value);

  FunctionParameter getParam2();

  void setParam2(FunctionParameter value);

} // ClojureOperator
