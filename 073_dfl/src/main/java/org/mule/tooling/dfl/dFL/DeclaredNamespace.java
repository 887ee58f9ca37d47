package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node DeclaredNamespace of the DFL model.
 */
public interface DeclaredNamespace extends EObject
{
  String getName();

  void setName(String value);
}
