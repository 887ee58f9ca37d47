package org.mule.tooling.client.internal.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.MapSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.tooling.client.internal.serialization.mapping.TypeAnnotationMapWriter;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Kryo form of the exchange: objects are written as Base64 text. Classes are read with the API's class loader; maps of
 * type annotations leave out the annotations the tooling client's class loader does not know, as the XStream form does.
 */
public class KryoClientSerializer implements Serializer {

  public static final String NAME = "kryo";

  private final ClassLoader classLoader;
  private final List<Class> typeAnnotationsNotSupportedByToolingRuntimeClient =
      Collections.synchronizedList(new ArrayList<>());
  private final ThreadLocal<Kryo> kryo;

  public KryoClientSerializer(ClassLoader classLoader, ClassLoader targetClassLoader) {
    this.classLoader = classLoader;
    TypeAnnotationMapWriter typeAnnotationMapWriter =
        new TypeAnnotationMapWriter(targetClassLoader, typeAnnotationsNotSupportedByToolingRuntimeClient);
    // Kryo instances are not thread safe.
    this.kryo = ThreadLocal.withInitial(() -> createKryo(typeAnnotationMapWriter));
  }

  private Kryo createKryo(TypeAnnotationMapWriter typeAnnotationMapWriter) {
    Kryo kryo = new Kryo();
    kryo.setClassLoader(classLoader);
    kryo.setRegistrationRequired(false);
    kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    // Files go as their paths (the JDK does not open File's fields to reflection).
    kryo.addDefaultSerializer(File.class, new com.esotericsoftware.kryo.Serializer<File>() {

      @Override
      public void write(Kryo kryo, Output output, File file) {
        output.writeString(file.getPath());
      }

      @Override
      public File read(Kryo kryo, Input input, Class<File> type) {
        return new File(input.readString());
      }
    });
    kryo.addDefaultSerializer(Map.class, new MapSerializer() {

      @Override
      public void write(Kryo kryo, Output output, Map map) {
        super.write(kryo, output, typeAnnotationMapWriter.write(map));
      }
    });
    return kryo;
  }

  @Override
  public String serialize(Object object) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (Output output = new Output(bytes)) {
      kryo.get().writeClassAndObject(output, object);
    }
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  @Override
  public <T> T deserialize(String content) {
    try (Input input = new Input(Base64.getDecoder().decode(content))) {
      return (T) kryo.get().readClassAndObject(input);
    }
  }
}
