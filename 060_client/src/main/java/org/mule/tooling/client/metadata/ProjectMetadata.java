package org.mule.tooling.client.metadata;

/**
 * Holds the types manager for one project; it is fixed at construction.
 */
public final class ProjectMetadata {

  private final ITypesManager typesManager;

  public ProjectMetadata(ITypesManager typesManager) {
    this.typesManager = typesManager;
  }

  public ITypesManager getTypesManager() {
    return typesManager;
  }
}
