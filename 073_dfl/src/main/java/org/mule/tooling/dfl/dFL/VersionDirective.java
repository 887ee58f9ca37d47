package org.mule.tooling.dfl.dFL;

/**
 * Node VersionDirective of the DFL model.
 */
public interface VersionDirective extends Directive
{
  String getVersion();

  void setVersion(String value);
}
