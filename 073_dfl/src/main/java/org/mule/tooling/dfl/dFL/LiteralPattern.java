/*
 * Pattern node holding one literal value pattern as its child.
 */
package org.mule.tooling.dfl.dFL;

public interface LiteralPattern extends Pattern
{
  LiteralValuePattern getLiteral();

  void setLiteral(LiteralValuePattern value);
}
