package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node ObjectPattern of the DFL model.
 */
public interface ObjectPattern extends EObject
{
}
