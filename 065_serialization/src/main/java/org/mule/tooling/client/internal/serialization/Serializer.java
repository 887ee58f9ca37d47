package org.mule.tooling.client.internal.serialization;

/**
 * Turns objects into strings and back, so that they can cross from the API's class loader to the tooling client's one.
 */
public interface Serializer {

  String serialize(Object object);

  <T> T deserialize(String content);
}
