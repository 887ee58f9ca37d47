package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node NamedPattern of the DFL model.
 */
public interface NamedPattern extends EObject
{
}
