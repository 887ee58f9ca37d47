package org.mule.tooling.dfl.dFL;

/**
 * Node VariableReference of the DFL model.
 */
public interface VariableReference extends Variable
{
  String getReference();

  void setReference(String value);
}
