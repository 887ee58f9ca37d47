/*
 * Event telling IDependenciesClasspathEventListener handlers that dependencies were removed from a
 * project's classpath. dispatch passes both the dependency list and the project to the handler's
 * callback.
 */
package org.mule.tooling.platform.builder.events;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class DependencyRemovedEvent implements IEvent<IDependenciesClasspathEventListener> {

  private final IProject project;
  private List<MavenDependency> dependency;

  /**
   * This type key is returned by getAssociatedType and is declared here rather than in
   * BuilderEvents.
   */
  public static final EventType<IDependenciesClasspathEventListener> ON_DEPENDENCY_REMOVED =
      EventType.id("ON_API_SPEC_REMOVED");

  public DependencyRemovedEvent(List<MavenDependency> dependency, IProject project) {
    this.dependency = dependency;
    this.project = project;
  }

  @Override
  public EventType<IDependenciesClasspathEventListener> getAssociatedType() {
    return ON_DEPENDENCY_REMOVED;
  }

  @Override
  public void dispatch(IDependenciesClasspathEventListener handler) {
    handler.onDependencyRemovedFromClasspath(dependency, project);
  }

  @Override
  public String toString() {
    // Throws NullPointerException if the event was built with a null dependency list, since
    // toString is called on it directly.
    return "DependencyRemovedEvent [removedDependency=" + dependency.toString() + ", project=" + project + "]";
  }

}
