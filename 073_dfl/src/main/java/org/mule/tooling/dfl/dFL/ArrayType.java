/*
 * Basic type expression holding an element type expression and a schema.
 */
package org.mule.tooling.dfl.dFL;

public interface ArrayType extends BasicTypeExpression
{
  TypeExpression getTypeExpression();

  void setTypeExpression(TypeExpression value);

  Schema getSchema();

  void setSchema(Schema value);

} // ArrayType
