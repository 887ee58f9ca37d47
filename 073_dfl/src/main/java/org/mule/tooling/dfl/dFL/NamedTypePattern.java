package org.mule.tooling.dfl.dFL;

/**
 * Name string paired with a Type node, which may carry a schema.
 */
public interface NamedTypePattern extends PatternDefinition
{
  String getName();

  void setName(String value);

  Type getType();

  void setType(Type value);
}
