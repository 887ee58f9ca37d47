package org.mule.tooling.client.api;

import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;

/** Metadata keys of a component, and the eviction of its cached metadata. The path is a location string. */
public interface MetadataToolingService {

  MetadataResult<MetadataKeysContainer> getMetadataKeys(String componentPath);

  void evictMetadataAt(String componentPath);

  void evictMetadataKeysAt(String componentPath);
}
