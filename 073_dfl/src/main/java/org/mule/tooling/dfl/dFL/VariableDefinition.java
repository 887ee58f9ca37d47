package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node VariableDefinition of the DFL model.
 */
public interface VariableDefinition extends EObject
{
  String getName();

  void setName(String value);

  Expression getInitialValue();

  void setInitialValue(Expression value);
}
