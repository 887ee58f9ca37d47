/*
 * Lets the platform component registry create ProjectDependecyManager, whose instance getInstance
 * later fetches through PlatformComponentManager.
 */
package org.mule.tooling.platform.dependencymanagement;

import org.mule.tooling.platform.component.IPlatformComponentFactory;

public class ProjectDependecyManagerFactory implements IPlatformComponentFactory<ProjectDependecyManager> {

	@Override
	public Class<ProjectDependecyManager> getServiceInterface() {
		return ProjectDependecyManager.class;
	}

	@Override
	public ProjectDependecyManager createServiceImplementation() {
		return new ProjectDependecyManager();
	}
}
