/*
 * EMF object type that declares no members of its own.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface HackExpression extends EObject
{
}
