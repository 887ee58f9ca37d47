/*
 * Expression node naming a type by string and attaching a schema of elements.
 */
package org.mule.tooling.dfl.dFL;

public interface Type extends Expression
{
  String getName();

  void setName(String value);

  Schema getSchema();

  void setSchema(Schema value);
}
