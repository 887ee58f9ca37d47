package org.mule.tooling.dfl.dFL;

/**
 * Object and array element that also carries a Key alongside inherited tail and value.
 */
public interface KeyValuePair extends ObjectElement, ArrayElement
{
  Key getKey();

  void setKey(Key value);
}
