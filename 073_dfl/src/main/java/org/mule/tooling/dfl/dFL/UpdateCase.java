/*
 * One update case: argument and index names as strings, a selector, a condition and the
 * expression, each with a getter and setter.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node UpdateCase of the DFL model.
 */
public interface UpdateCase extends EObject
{
  String getArg();

  void setArg(String value);

  String getIndex();

  void setIndex(String value);

  Selector getSelector();

  void setSelector(Selector value);

  Expression getCondition();

  void setCondition(Expression value);

  Expression getExpression();

  void setExpression(Expression value);
}
