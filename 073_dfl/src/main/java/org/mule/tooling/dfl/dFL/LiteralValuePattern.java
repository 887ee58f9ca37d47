/*
 * Marker EMF type for literals allowed inside patterns; declares no members.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface LiteralValuePattern extends EObject
{
}
