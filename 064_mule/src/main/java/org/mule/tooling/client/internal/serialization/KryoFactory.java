package org.mule.tooling.client.internal.serialization;

import java.io.File;
import java.util.Map;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Makes the Kryo instances of the tooling client side: classes resolve with the context class loader of the thread that
 * makes the instance (the tooling class loader when called through the bootstrap), no registration needed.
 */
public final class KryoFactory {

  private KryoFactory() {}

  public static Kryo defaultKryo() {
    Kryo kryo = new Kryo();
    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    if (contextClassLoader != null) {
      kryo.setClassLoader(contextClassLoader);
    }
    kryo.setRegistrationRequired(false);
    kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    // files go as their paths, as the API side writes them
    kryo.addDefaultSerializer(File.class, new Serializer<File>() {

      @Override
      public void write(Kryo kryo, Output output, File file) {
        output.writeString(file.getPath());
      }

      @Override
      public File read(Kryo kryo, Input input, Class<File> type) {
        return new File(input.readString());
      }
    });
    // maps, empty ones too, as the API side writes them (its map serializer for every map)
    kryo.addDefaultSerializer(Map.class, MapSerializer.class);
    return kryo;
  }
}
