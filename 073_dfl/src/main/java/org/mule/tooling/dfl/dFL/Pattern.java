package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node Pattern of the DFL model.
 */
public interface Pattern extends EObject
{
  Expression getExpression();

  void setExpression(Expression value);
}
