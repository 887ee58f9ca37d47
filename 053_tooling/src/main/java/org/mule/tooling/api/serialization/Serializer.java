package org.mule.tooling.api.serialization;

/**
 * Turns the tooling agent API's requests and results into text and back.
 */
public interface Serializer {

  String serialize(Object object);

  <T> T deserialize(String content, Class<T> type);
}
