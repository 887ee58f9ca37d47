/*
 * Container of option elements kept in an ordered EMF list.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Options extends EObject
{
  EList<OptionElement> getOptions();
}
