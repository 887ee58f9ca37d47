package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node MetadataInjection of the DFL model.
 */
public interface MetadataInjection extends EObject
{
}
