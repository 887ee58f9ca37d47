/*
 * Expression whose whole content is one object pattern child.
 */
package org.mule.tooling.dfl.dFL;

public interface MultipleKeyValuePairObj extends Expression
{
  ObjectPattern getPattern();

  void setPattern(ObjectPattern value);
}
