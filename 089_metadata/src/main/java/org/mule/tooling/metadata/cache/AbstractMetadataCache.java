package org.mule.tooling.metadata.cache;

/**
 * Base of the project metadata caches.
 */
public abstract class AbstractMetadataCache implements IMetadataCache {
}
