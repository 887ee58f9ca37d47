/*
 * Deconstruct pattern whose head and tail are both stored as plain strings.
 */
package org.mule.tooling.dfl.dFL;

public interface ArrayDeconstructPattern extends DeconstructPattern
{
  String getHead();

  void setHead(String value);

  String getTail();

  void setTail(String value);

} // ArrayDeconstructPattern
