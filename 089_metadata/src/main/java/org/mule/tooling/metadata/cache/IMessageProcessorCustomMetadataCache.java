package org.mule.tooling.metadata.cache;

/**
 * A project's metadata set by hand on its message processors, kept beside its DataSense caches.
 */
public interface IMessageProcessorCustomMetadataCache {
}
