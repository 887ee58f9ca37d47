/*
 * Callback that ArtifactsBuiltEvent dispatch invokes with the Maven dependencies installed by a
 * local build.
 */
package org.mule.tooling.platform.builder.events;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IArtifactsBuiltListener extends IEventHandler {

  void onArtifactsBuilt(List<MavenDependency> artifacts);
}
