package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node FunctionTypeParameter of the DFL model.
 */
public interface FunctionTypeParameter extends EObject
{
}
