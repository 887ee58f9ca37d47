package org.mule.tooling.client.internal;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;

/**
 * Where DataSense gets the metadata of the components of an artifact: the runtime that has the artifact deployed.
 */
public interface MetadataProvider {

  MetadataResult<MetadataKeysContainer> getMetadataKeys(MetadataKeysRequest metadataKeysRequest);

  MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(MetadataRequest metadataRequest);

  MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(MetadataRequest metadataRequest);

  /**
   * Drops what the runtime keeps in its metadata cache under the given key for this artifact.
   */
  void disposeMetadataCache(String hashKey);

  /**
   * Names the component whose metadata is asked by its location, and how long resolving it may take.
   */
  class MetadataRequest {

    private Location location;
    private long requestTimeout;

    public Location getLocation() {
      return location;
    }

    public void setLocation(Location location) {
      this.location = location;
    }

    public long getRequestTimeout() {
      return requestTimeout;
    }

    public void setRequestTimeout(long requestTimeout) {
      this.requestTimeout = requestTimeout;
    }

    @Override
    public String toString() {
      return "MetadataRequest{location=" + location + ", requestTimeout=" + requestTimeout + "}";
    }
  }
}
