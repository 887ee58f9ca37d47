/*
 * Marker EMF type for anything usable as a key's value; declares no members.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface KeyExpression extends EObject
{
}
