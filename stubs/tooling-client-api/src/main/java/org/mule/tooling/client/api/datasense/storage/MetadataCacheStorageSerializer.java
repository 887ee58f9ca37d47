// Stand-in for outside code: org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageSerializer, with the members its callers use.
package org.mule.tooling.client.api.datasense.storage;

import org.mule.tooling.client.api.cache.CacheStorageSerializer;

/** Writes and reads metadata cache values. */
public interface MetadataCacheStorageSerializer extends CacheStorageSerializer {
}
