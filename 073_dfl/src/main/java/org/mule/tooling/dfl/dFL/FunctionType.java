/*
 * A function type in the DFL model: parameter types in a list edited in place, plus a return type
 * and a schema.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node FunctionType of the DFL model.
 */
public interface FunctionType extends BasicTypeExpression
{
  EList<TypeExpression> getTypeParameters();

  TypeExpression getReturnType();

  void setReturnType(TypeExpression value);

  Schema getSchema();

  void setSchema(Schema value);
}
