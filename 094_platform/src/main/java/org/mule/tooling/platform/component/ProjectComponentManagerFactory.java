/*
 * Registers ProjectComponentManager itself as a platform component keyed by its own class, which
 * is the lookup its getInstance performs through PlatformComponentManager.
 */
package org.mule.tooling.platform.component;

public class ProjectComponentManagerFactory implements IPlatformComponentFactory<ProjectComponentManager> {

  @Override
  public Class<ProjectComponentManager> getServiceInterface() {
    return ProjectComponentManager.class;
  }

  @Override
  public ProjectComponentManager createServiceImplementation() {
    return new ProjectComponentManager();
  }

}
