package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node ImportedElement of the DFL model.
 */
public interface ImportedElement extends EObject
{
}
