/*
 * Event carrying the artifacts that a local install produced. It reports ON_ARTIFACTS_BUILT as its
 * type, and dispatch passes the list to the given IArtifactsBuiltListener.
 */
package org.mule.tooling.platform.builder.events;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ArtifactsBuiltEvent implements IEvent<IArtifactsBuiltListener> {

  private List<MavenDependency> deps;

  public ArtifactsBuiltEvent(List<MavenDependency> deps) {
    this.deps = deps;
  }

  @Override
  public EventType<IArtifactsBuiltListener> getAssociatedType() {
    return BuilderEvents.ON_ARTIFACTS_BUILT;
  }

  @Override
  public void dispatch(IArtifactsBuiltListener handler) {
    // The list received by the constructor is passed as the same instance, not a copy.
    handler.onArtifactsBuilt(deps);
  }
}
