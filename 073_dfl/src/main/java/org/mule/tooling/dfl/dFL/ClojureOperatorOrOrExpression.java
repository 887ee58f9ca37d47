/*
 * Node with separate ClojureOperator and orExpression features; BinaryFunction stores one as its
 * function.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface ClojureOperatorOrOrExpression extends EObject
{
  ClojureOperator getClojureOperator();

  void setClojureOperator(ClojureOperator value);

  Expression getOrExpression();

  void setOrExpression(Expression value);

} // ClojureOperatorOrOrExpression
