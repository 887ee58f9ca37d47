package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

/**
 * Node Directive of the DFL model.
 */
public interface Directive extends EObject
{
}
