package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node UpdateExpression of the DFL model.
 */
public interface UpdateExpression extends Expression
{
  Expression getElement();

  void setElement(Expression value);

  EList<UpdateCase> getUpdates();
}
