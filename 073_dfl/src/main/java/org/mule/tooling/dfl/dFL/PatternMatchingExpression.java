package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node PatternMatchingExpression of the DFL model.
 */
public interface PatternMatchingExpression extends Expression
{
  Expression getElement();

  void setElement(Expression value);

  EList<Pattern> getPatterns();

  String getVariable();

  void setVariable(String value);
}
