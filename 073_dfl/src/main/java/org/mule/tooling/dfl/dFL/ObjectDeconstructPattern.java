package org.mule.tooling.dfl.dFL;

/**
 * Node ObjectDeconstructPattern of the DFL model.
 */
public interface ObjectDeconstructPattern extends DeconstructPattern
{
  String getKey();

  void setKey(String value);

  String getValue();

  void setValue(String value);

  String getTail();

  void setTail(String value);
}
