package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node Document of the DFL model.
 */
public interface Document extends EObject
{
  Body getBody();

  void setBody(Body value);
}
