/*
 * Expression that is also a selector-or-function, carrying EMF lists of type arguments and
 * argument expressions.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface FunctionCall extends Expression, SelectorOrFunction
{
  EList<TypeExpression> getTypeParameters();

  EList<Expression> getParameters();
}
