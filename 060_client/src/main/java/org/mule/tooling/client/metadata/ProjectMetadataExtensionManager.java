/*
 * Chooses one IProjectMetadataManager from the contributions registered at the
 * 'org.mule.tooling.client.projectmetadatamanager' extension point and exposes it through a lazily
 * created singleton. The holder class builds the instance on the first getInstance call. The
 * constructor reads every ProjectMetadataManagerExtension, keeps the one with the highest priority
 * and holds on to its manager for the life of the instance.
 */
package org.mule.tooling.client.metadata;

import java.util.Comparator;
import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ProjectMetadataExtensionManager {

  private final IProjectMetadataManager current;

  private static class Singleton {

    private static final ProjectMetadataExtensionManager INSTANCE = new ProjectMetadataExtensionManager();
  }

  public static ProjectMetadataExtensionManager getInstance() {
    return Singleton.INSTANCE;
  }

  private ProjectMetadataExtensionManager() {
    // With no contributions, Optional.get throws NoSuchElementException, and that exception
    // surfaces from the first getInstance call.
    this.current = getIProjectMetadataManagers().stream()
        .max(Comparator.comparing(ProjectMetadataManagerExtension::getPriority))
        .map(ProjectMetadataManagerExtension::getProjectMetadataManager)
        .get();
  }

  protected List<ProjectMetadataManagerExtension> getIProjectMetadataManagers() {

    return IExtensionPointReader.create(ProjectMetadataManagerExtension.class).readAll();
  }

  public IProjectMetadataManager getCurrentIProjectMetadataManager() {
    return current;
  }


  @ExtensionPoint(
      extensionPointId = "org.mule.tooling.client.projectmetadatamanager")
  public static class ProjectMetadataManagerExtension {

    /**
     * Filled from the contribution's 'priority' attribute; the higher value wins in the
     * constructor.
     */
    @ExtensionAttribute
    private int priority;
    /**
     * Filled from the contribution's 'class' attribute as an IProjectMetadataManager instance.
     */
    @ExtensionAttribute(
        attributeName = "class")
    private IProjectMetadataManager projectMetadataManager;

    public int getPriority() {
      return priority;
    }

    public IProjectMetadataManager getProjectMetadataManager() {
      return projectMetadataManager;
    }

    public void setPriority(int priority) {
      this.priority = priority;
    }

    public void setProjectMetadataManager(IProjectMetadataManager projectMetadataManager) {
      this.projectMetadataManager = projectMetadataManager;
    }
  }
}
