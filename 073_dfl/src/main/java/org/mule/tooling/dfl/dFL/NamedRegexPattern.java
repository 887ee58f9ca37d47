package org.mule.tooling.dfl.dFL;

/**
 * The regex is stored as a raw string; nothing here compiles it.
 */
public interface NamedRegexPattern extends PatternDefinition
{
  String getName();

  void setName(String value);

  String getRegex();

  void setRegex(String value);
}
