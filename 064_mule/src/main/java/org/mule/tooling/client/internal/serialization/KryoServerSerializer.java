package org.mule.tooling.client.internal.serialization;

/**
 * The Kryo form of the exchange on the tooling client side, the counterpart of the API side's
 * {@link KryoClientSerializer}.
 */
public class KryoServerSerializer implements Serializer {

  @Override
  public String serialize(Object object) {
    return SerializationUtils.serialize(object);
  }

  @Override
  public <T> T deserialize(String content) {
    return (T) SerializationUtils.deserialize(content, Object.class);
  }
}
