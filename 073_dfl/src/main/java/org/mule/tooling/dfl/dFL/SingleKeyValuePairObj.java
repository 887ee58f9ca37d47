/*
 * Expression wrapping one object element as its entire content.
 */
package org.mule.tooling.dfl.dFL;

public interface SingleKeyValuePairObj extends Expression
{
  ObjectElement getObjectElement();

  void setObjectElement(ObjectElement value);
}
