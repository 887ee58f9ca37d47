package org.mule.tooling.dfl.dFL;

/**
 * Node ImportModuleOnly of the DFL model.
 */
public interface ImportModuleOnly extends ImportDirective
{
  String getAlias();

  void setAlias(String value);
}
