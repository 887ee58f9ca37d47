package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Named parameter whose initial value is kept as its own expression.
 */
public interface FunctionParameter extends EObject
{
  String getName();

  void setName(String value);

  Expression getInitialValue();

  void setInitialValue(Expression value);
}
