/*
 * Callback that DependencyRemovedEvent dispatch invokes with the removed Maven dependencies and
 * the project whose classpath lost them.
 */
package org.mule.tooling.platform.builder.events;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDependenciesClasspathEventListener extends IEventHandler {

  void onDependencyRemovedFromClasspath(List<MavenDependency> dependencies, IProject project);
}
