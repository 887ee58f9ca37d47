/*
 * Adapts component-path strings into Location objects and forwards metadata key lookups and cache
 * evictions to the wrapped MetadataService. Each method parses the path on every call, so no
 * location state is kept between calls.
 */
package org.mule.tooling.client.agent.impl;

import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.api.metadata.MetadataService;

public class DefaultAgentMetadataToolingService implements MetadataToolingService {

  private MetadataService metadataService;

  public DefaultAgentMetadataToolingService(MetadataService metadataService) {
    this.metadataService = metadataService;
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(String componentPath) {
    var request = new MetadataKeysRequest();
    Location location = Location.builderFromStringRepresentation(componentPath).build();
    request.setLocation(location);
    long start = System.currentTimeMillis();
    // The lookup is timed in wall-clock milliseconds. The elapsed time is printed to standard
    // output, and the result is returned unchanged.
    var metadataResult = metadataService.getMetadataKeys(request);
    System.out.println("Metadata Keys: " + (System.currentTimeMillis() - start));
    return metadataResult;
  }

  @Override
  public void evictMetadataAt(String componentPath) {
    // The action runs only when ifEnabled supplies it, and otherwise the path is not even parsed.
    // This method goes through disposeMetadataCache, while evictMetadataKeysAt goes through
    // invalidateMetadataCacheKeys; the steps are otherwise the same.
    metadataService.disposeMetadataCache().ifEnabled(evictKeysAction -> {
      Location location = Location.builderFromStringRepresentation(componentPath).build();
      evictKeysAction.perform(location);
    });
  }


  @Override
  public void evictMetadataKeysAt(String componentPath) {
    metadataService.invalidateMetadataCacheKeys().ifEnabled(evictKeysAction -> {
      Location location = Location.builderFromStringRepresentation(componentPath).build();
      evictKeysAction.perform(location);
    });
  }
}
