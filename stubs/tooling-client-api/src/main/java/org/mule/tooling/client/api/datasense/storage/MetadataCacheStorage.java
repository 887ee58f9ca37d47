// Stand-in for outside code: org.mule.tooling.client.api.datasense.storage.MetadataCacheStorage, with the members its callers use.
package org.mule.tooling.client.api.datasense.storage;

import org.mule.tooling.client.api.cache.CacheStorage;

/** Storage of the metadata cache. */
public interface MetadataCacheStorage extends CacheStorage {
}
