/*
 * Expression node whose only feature is a nested Body with its own header and content.
 */
package org.mule.tooling.dfl.dFL;

public interface DoBlock extends Expression
{
  Body getBody();

  void setBody(Body value);

} // DoBlock
