/*
 * Base type with no features, extended by ArrayElements and ArrayTail.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface ArrayPattern extends EObject
{
} // ArrayPattern
