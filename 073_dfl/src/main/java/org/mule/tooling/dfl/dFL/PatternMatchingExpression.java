/*
 * A match node: the matched element, a variable name, and patterns typed only as EObject, so each
 * entry's kind needs checking.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Node PatternMatchingExpression of the DFL model.
 */
public interface PatternMatchingExpression extends Expression
{
  Expression getElement();

  void setElement(Expression value);

  EList<EObject> getPatterns();

  String getVariable();

  void setVariable(String value);
}
