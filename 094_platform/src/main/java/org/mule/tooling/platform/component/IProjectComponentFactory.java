/*
 * Like the platform factory, but builds one component instance for a given project.
 */
package org.mule.tooling.platform.component;

import org.eclipse.core.resources.IProject;

public interface IProjectComponentFactory<T extends IProjectComponent> {

	Class<T> getServiceInterface();
	
	T createServiceImplementation(IProject project);
}
