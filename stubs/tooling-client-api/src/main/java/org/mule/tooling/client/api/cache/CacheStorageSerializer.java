// Stand-in for outside code: org.mule.tooling.client.api.cache.CacheStorageSerializer, with the members its callers use.
package org.mule.tooling.client.api.cache;

import java.io.InputStream;
import java.io.OutputStream;

/** Writes and reads cached values. */
public interface CacheStorageSerializer {

  void serialize(OutputStream outputStream, Object object);

  <T> T deserialize(InputStream serialized);
}
