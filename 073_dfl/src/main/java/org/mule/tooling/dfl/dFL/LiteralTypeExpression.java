package org.mule.tooling.dfl.dFL;

/**
 * Node LiteralTypeExpression of the DFL model.
 */
public interface LiteralTypeExpression extends LiteralType
{
  Schema getSchema();

  void setSchema(Schema value);
}
