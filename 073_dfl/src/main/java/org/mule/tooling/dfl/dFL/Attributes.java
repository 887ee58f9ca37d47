package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Node Attributes of the DFL model.
 */
public interface Attributes extends EObject
{
  EList<AttributeElement> getAttributes();
}
