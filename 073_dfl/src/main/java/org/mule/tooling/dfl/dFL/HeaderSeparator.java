/*
 * EMF object holding a header's separator as a plain string.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface HeaderSeparator extends EObject
{
  String getSeparator();

  void setSeparator(String value);
}
