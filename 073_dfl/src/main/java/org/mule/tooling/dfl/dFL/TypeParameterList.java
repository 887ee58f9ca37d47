package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Node TypeParameterList of the DFL model.
 */
public interface TypeParameterList extends EObject
{
  EList<TypeParameterType> getTypeParameters();
}
