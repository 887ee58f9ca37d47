// Stand-in for outside code: org.mule.tooling.client.api.cache.CacheStorageFactory, with the members its callers use.
package org.mule.tooling.client.api.cache;

/** Creates the storage of each tooling artifact's cache. */
public interface CacheStorageFactory {

  CacheStorage createStorage(String toolingArtifactId);
}
