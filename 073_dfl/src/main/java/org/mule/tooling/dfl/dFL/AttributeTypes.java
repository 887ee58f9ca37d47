/*
 * Container that holds attribute type entries in a live list.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface AttributeTypes extends EObject
{
  EList<AttributeType> getAttributes();

} // AttributeTypes
