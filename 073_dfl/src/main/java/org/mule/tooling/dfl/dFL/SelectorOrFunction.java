/*
 * Shared supertype for selectors and function calls, carrying a string name.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface SelectorOrFunction extends EObject
{
  String getName();

  void setName(String value);
}
