package org.mule.tooling.metadata.cache;

/**
 * Base of the project metadata types caches.
 */
public abstract class AbstractMetadataTypesCache implements IMetadataTypesCache {
}
