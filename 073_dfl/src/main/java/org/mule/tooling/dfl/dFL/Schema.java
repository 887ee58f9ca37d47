/*
 * Schema node holding an ordered EMF list of schema elements.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Schema extends EObject
{
  EList<SchemaElement> getElements();
}
