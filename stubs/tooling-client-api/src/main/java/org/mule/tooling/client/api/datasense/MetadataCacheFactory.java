// Stand-in for outside code: org.mule.tooling.client.api.datasense.MetadataCacheFactory, with the members its callers use.
package org.mule.tooling.client.api.datasense;

/** Creates metadata caches (older form of the cache storage factories). */
public interface MetadataCacheFactory {
}
