/*
 * Pattern node holding a regular expression as a plain string.
 */
package org.mule.tooling.dfl.dFL;

public interface RegexPattern extends Pattern
{
  String getRegex();

  void setRegex(String value);
}
