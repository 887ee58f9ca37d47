// Stand-in for outside code: org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageFactory, with the members its callers use.
package org.mule.tooling.client.api.datasense.storage;

import org.mule.tooling.client.api.cache.CacheStorageFactory;

/** Creates metadata cache storages. */
public interface MetadataCacheStorageFactory extends CacheStorageFactory {
}
