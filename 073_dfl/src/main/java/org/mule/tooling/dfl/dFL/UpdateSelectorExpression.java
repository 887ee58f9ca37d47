package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node UpdateSelectorExpression of the DFL model.
 */
public interface UpdateSelectorExpression extends EObject
{
  Selector getSelector();

  void setSelector(Selector value);
}
