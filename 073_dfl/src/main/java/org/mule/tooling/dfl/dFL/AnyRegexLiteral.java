package org.mule.tooling.dfl.dFL;

/**
 * Node AnyRegexLiteral of the DFL model.
 */
public interface AnyRegexLiteral extends LiteralValue
{
  String getValue();

  void setValue(String value);
}
