package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node ArrayElement of the DFL model.
 */
public interface ArrayElement extends EObject
{
}
