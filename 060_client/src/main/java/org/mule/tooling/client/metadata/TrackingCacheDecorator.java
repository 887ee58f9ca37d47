/*
 * Decorates a MetadataCache to record which components had a loader callable run. Each getter
 * passes the key info through unchanged but wraps the callable, so a component is recorded only
 * when the decorated cache invokes that callable. Every run adds one ComponentId to the list,
 * duplicates included.
 */
package org.mule.tooling.client.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.mule.tooling.client.api.datasense.MetadataCache;
import org.mule.tooling.model.messageflow.ComponentId;

public class TrackingCacheDecorator implements MetadataCache, ComponentTracker {

  private MetadataCache decorated;
  private List<ComponentId> modifiedComponents = new ArrayList<>();

  public TrackingCacheDecorator(MetadataCache cache) {
    this.decorated = cache;
  }

  @Override
  public Serializable getOperationMetadata(MetadataCacheKeyInfo keyInfo, Callable callable) {
    return decorated.getOperationMetadata(keyInfo, wrapCallable(keyInfo.getComponentId(), callable));
  }

  @Override
  public Serializable getSourceMetadata(MetadataCacheKeyInfo keyInfo, Callable callable) {
    return decorated.getSourceMetadata(keyInfo, wrapCallable(keyInfo.getComponentId(), callable));
  }

  @Override
  public Serializable getMetadataKeys(MetadataCacheKeyInfo keyInfo, Callable callable) {
    return decorated.getMetadataKeys(keyInfo, wrapCallable(keyInfo.getComponentId(), callable));
  }

  @Override
  public List<ComponentId> getComponents() {
    // Returns the live list, not a copy.
    return modifiedComponents;
  }

  private Callable<MetadataResult> wrapCallable(String componentId, Callable<MetadataResult> callable) {
    return () -> {
      // The id is recorded before the call, so it is kept even when the callable throws.
      modifiedComponents.add(ComponentId.fromDocId(componentId));
      return callable.call();
    };
  }
}
