/*
 * Directive binding a namespace name string to a value string.
 */
package org.mule.tooling.dfl.dFL;

public interface NamespaceDirective extends Directive
{
  String getName();

  void setName(String value);

  String getValue();

  void setValue(String value);
}
