package org.mule.tooling.dfl.dFL;

/**
 * Node ImportDirective of the DFL model.
 */
public interface ImportDirective extends Directive
{
  String getSource();

  void setSource(String value);
}
