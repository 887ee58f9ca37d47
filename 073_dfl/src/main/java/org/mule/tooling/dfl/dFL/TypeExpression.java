/*
 * A type expression that is also an enclosed type and a function type parameter, holding
 * annotations, intersection parts and a schema.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node TypeExpression of the DFL model.
 */
public interface TypeExpression extends EnclosedTypeExpression, FunctionTypeParameter
{
  EList<Annotation> getAnnotations();

  EList<IntersectionTypeExpression> getTypes();

  Schema getSchema();

  void setSchema(Schema value);
}
