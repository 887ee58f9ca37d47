/*
 * Array expression node holding a head element and an ArrayPattern.
 */
package org.mule.tooling.dfl.dFL;

public interface Array extends Expression
{
  ArrayElement getHead();

  void setHead(ArrayElement value);

  ArrayPattern getPattern();

  void setPattern(ArrayPattern value);

} // Array
