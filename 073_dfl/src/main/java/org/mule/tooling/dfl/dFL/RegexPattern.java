package org.mule.tooling.dfl.dFL;

/**
 * Unnamed counterpart of NamedRegexPattern; the regex is kept as a string.
 */
public interface RegexPattern extends PatternDefinition
{
  String getRegex();

  void setRegex(String value);
}
