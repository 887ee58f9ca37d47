/*
 * Schema entry pairing a string name with a value expression.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface SchemaElement extends EObject
{
  String getName();

  void setName(String value);

  Expression getValue();

  void setValue(Expression value);
}
