// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataService, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;

/** Resolves the metadata keys of the components of an artifact, and drops what is cached of a component's metadata. */
public interface MetadataService {

  MetadataResult<MetadataKeysContainer> getMetadataKeys(MetadataKeysRequest metadataKeysRequest);

  /** Drops the cached metadata of the component at a location. */
  Feature<Action<Location>> disposeMetadataCache();

  /** Drops the cached metadata keys of the component at a location. */
  Feature<Action<Location>> invalidateMetadataCacheKeys();
}
