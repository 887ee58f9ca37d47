package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A project's two caches in the older layout: its metadata cache and its types cache.
 */
@XStreamAlias("org.mule.tooling.metadata.cache.ProjectMetadataCaches")
public class ProjectMetadataCaches {

  private final IMetadataCache metadataCache;
  private final IMetadataTypesCache typesCache;

  public ProjectMetadataCaches(IMetadataCache metadataCache, IMetadataTypesCache typesCache) {
    this.metadataCache = metadataCache;
    this.typesCache = typesCache;
  }

  public IMetadataCache getMetadataCache() {
    return metadataCache;
  }

  public IMetadataTypesCache getTypesCache() {
    return typesCache;
  }
}
