/*
 * Marker supertype for pattern collections such as MatchDefinition; declares no members.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface PatternsDefinition extends EObject
{
}
