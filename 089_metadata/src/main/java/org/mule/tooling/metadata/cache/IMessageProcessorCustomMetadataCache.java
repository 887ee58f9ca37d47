package org.mule.tooling.metadata.cache;

/**
 * A project's metadata set by hand on its message processors, kept beside its DataSense caches and
 * keyed by the processor's metadata id.
 */
public interface IMessageProcessorCustomMetadataCache {

  /** Null when the processor has none. */
  IMessageProcessorMetadata getMetadata(String metadataId);

  /** Replaces what the processor had. */
  void addMetadata(String metadataId, IMessageProcessorMetadata metadata);

  void reset();
}
