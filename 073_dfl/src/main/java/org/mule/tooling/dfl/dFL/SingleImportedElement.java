package org.mule.tooling.dfl.dFL;

/**
 * Node SingleImportedElement of the DFL model.
 */
public interface SingleImportedElement extends ImportedElement
{
  String getName();

  void setName(String value);

  String getAlias();

  void setAlias(String value);
}
