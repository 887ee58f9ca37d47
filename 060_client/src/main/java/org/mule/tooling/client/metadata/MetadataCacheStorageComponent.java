package org.mule.tooling.client.metadata;

import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorage;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;

/** A project's component holding the metadata cache storage of its tooling artifact (named after the project). */
public class MetadataCacheStorageComponent implements IMuleProjectComponent {

  private final IMuleProject project;
  private MetadataCacheStorage storage;

  public MetadataCacheStorageComponent(IMuleProject project) {
    this.project = project;
  }

  @Override
  public void init() {
    storage = new ToolingMetadataCacheStorageFactory().createStorage(project.getName());
  }

  public MetadataCacheStorage getStorage() {
    return storage;
  }
}
