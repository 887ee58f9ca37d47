package org.mule.tooling.dfl.dFL;

/**
 * Same as LiteralPattern, with an added name string.
 */
public interface NamedLiteralPattern extends PatternDefinition
{
  String getName();

  void setName(String value);

  LiteralValuePattern getLiteral();

  void setLiteral(LiteralValuePattern value);
}
