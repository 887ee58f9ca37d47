/*
 * Attribute entry in a type, pairing a name with a type expression.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface AttributeType extends EObject
{
  String getName();

  void setName(String value);

  TypeExpression getType();

  void setType(TypeExpression value);

} // AttributeType
