// Stand-in for outside code: org.mule.tooling.client.api.datasense.MetadataCache, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.mule.tooling.client.api.metadata.MetadataFailure;

/**
 * A metadata cache the caller keeps: for a component (its key) it answers the cached value, or the one the resolver
 * gives, which it may keep.
 */
public interface MetadataCache {

  <T extends Serializable> T getOperationMetadata(MetadataCacheKeyInfo metadataCacheKeyInfo, Callable resolver);

  <T extends Serializable> T getSourceMetadata(MetadataCacheKeyInfo metadataCacheKeyInfo, Callable resolver);

  <T extends Serializable> T getMetadataKeys(MetadataCacheKeyInfo metadataCacheKeyInfo, Callable resolver);

  /** The key of a cached value: the component and the artifact's properties it was resolved with. */
  interface MetadataCacheKeyInfo extends Serializable {

    String getComponentId();

    String getLocation();

    Long getTimestamp();

    Map<String, String> getToolingArtifactProperties();
  }

  /** A resolved value: whether it succeeded, the value in serialized form and the failures. */
  interface MetadataResult extends Serializable {

    boolean isSuccess();

    String getResult();

    List<MetadataFailure> getFailures();
  }
}
