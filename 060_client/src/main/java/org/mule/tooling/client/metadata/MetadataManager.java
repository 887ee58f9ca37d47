package org.mule.tooling.client.metadata;

/** A project's metadata, as a project component: the types manager of the project. */
public interface MetadataManager {

  ITypesManager getTypesManager();
}
