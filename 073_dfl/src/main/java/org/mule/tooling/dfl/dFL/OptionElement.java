/*
 * Single option element: a string name paired with a literal value.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface OptionElement extends EObject
{
  String getName();

  void setName(String value);

  LiteralValue getValue();

  void setValue(LiteralValue value);
}
