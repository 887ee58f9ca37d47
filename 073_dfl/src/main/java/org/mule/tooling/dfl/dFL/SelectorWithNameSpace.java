/*
 * Selector that additionally carries a declared namespace reference, settable separately.
 */
package org.mule.tooling.dfl.dFL;

public interface SelectorWithNameSpace extends Selector
{
  DeclaredNamespace getNamespace();

  void setNamespace(DeclaredNamespace value);
}
