/*
 * Header node holding an ordered EMF list of directives plus one separator node.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Header extends EObject
{
  EList<Directive> getDirectives();


  HeaderSeparator getSeparator();

  void setSeparator(HeaderSeparator value);
}
