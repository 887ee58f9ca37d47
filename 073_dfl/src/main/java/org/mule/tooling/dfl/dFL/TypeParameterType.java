package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node TypeParameterType of the DFL model.
 */
public interface TypeParameterType extends EObject
{
  String getName();

  void setName(String value);

  TypeExpression getType();

  void setType(TypeExpression value);
}
