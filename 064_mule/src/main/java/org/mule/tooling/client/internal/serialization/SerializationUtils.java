package org.mule.tooling.client.internal.serialization;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Static form of the exchange of the tooling client side: values cross as Base64 text of their Kryo form, the form the
 * bootstrap selects.
 */
public final class SerializationUtils {

  private static final ThreadLocal<Kryo> KRYO = ThreadLocal.withInitial(KryoFactory::defaultKryo);

  private SerializationUtils() {}

  public static String serialize(Object object) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (Output output = new Output(bytes)) {
      KRYO.get().writeClassAndObject(output, object);
    }
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  public static <T> T deserialize(String content, Class<T> type) {
    try (Input input = new Input(Base64.getDecoder().decode(content))) {
      return type.cast(KRYO.get().readClassAndObject(input));
    }
  }
}
