package org.mule.tooling.api.serialization;

import org.mule.tooling.internal.serialization.JsonSerializer;

/**
 * Gives the serializers that the tooling agent and its client agree on.
 */
public final class SerializerFactory {

  private SerializerFactory() {}

  public static Serializer jsonSerializer() {
    return new JsonSerializer();
  }
}
