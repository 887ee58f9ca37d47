package org.mule.tooling.client.internal.cache;

import java.io.InputStream;
import java.io.OutputStream;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageSerializer;
import org.mule.tooling.client.internal.serialization.KryoFactory;

/**
 * Writes the values of the caches that the caller keeps (metadata, value providers) in their Kryo form; the bootstrap
 * hands it to the caller's storage through a proxy.
 */
public class DefaultCacheStorageSerializer implements MetadataCacheStorageSerializer {

  private final ThreadLocal<Kryo> kryo = ThreadLocal.withInitial(KryoFactory::defaultKryo);

  @Override
  public void serialize(OutputStream outputStream, Object object) {
    Output output = new Output(outputStream);
    kryo.get().writeClassAndObject(output, object);
    output.flush();
  }

  @Override
  public <T> T deserialize(InputStream serialized) {
    return (T) kryo.get().readClassAndObject(new Input(serialized));
  }
}
