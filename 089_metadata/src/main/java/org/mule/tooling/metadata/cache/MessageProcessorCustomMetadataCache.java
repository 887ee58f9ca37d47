/*
 * Keeps each processor's custom metadata in a concurrent map keyed by metadata id.
 */
package org.mule.tooling.metadata.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory custom metadata of a project's message processors.
 */
public class MessageProcessorCustomMetadataCache implements IMessageProcessorCustomMetadataCache {

  private final Map<String, IMessageProcessorMetadata> metadataById = new ConcurrentHashMap<>();

  @Override
  public IMessageProcessorMetadata getMetadata(String metadataId) {
    // A null id returns null here because ConcurrentHashMap rejects null keys.
    return metadataId == null ? null : metadataById.get(metadataId);
  }

  @Override
  public void addMetadata(String metadataId, IMessageProcessorMetadata metadata) {
    // A null id or null metadata makes ConcurrentHashMap.put throw NullPointerException.
    metadataById.put(metadataId, metadata);
  }

  @Override
  public void reset() {
    metadataById.clear();
  }
}
