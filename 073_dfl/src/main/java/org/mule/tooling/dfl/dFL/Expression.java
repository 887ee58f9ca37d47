package org.mule.tooling.dfl.dFL;

/**
 * Node Expression of the DFL model.
 */
public interface Expression extends ArrayElement
{
  FunctionCallArgs getFunctionCallArgs();

  void setFunctionCallArgs(FunctionCallArgs value);

  String getSelectorModifier();

  void setSelectorModifier(String value);
}
