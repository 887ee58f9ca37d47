package org.mule.tooling.dfl.dFL;

/**
 * Node ReifiedIdentifier of the DFL model.
 */
public interface ReifiedIdentifier extends NamedPattern
{
  String getValue();

  void setValue(String value);
}
