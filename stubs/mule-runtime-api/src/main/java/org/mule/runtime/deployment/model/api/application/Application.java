// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api.application;

import org.mule.runtime.deployment.model.api.DeployableArtifact;
import org.mule.runtime.deployment.model.api.domain.Domain;

public interface Application extends DeployableArtifact {

  Domain getDomain();

  ApplicationStatus getStatus();

  /** The context the application runs in; its registry is the application's. */
  default org.mule.runtime.deployment.model.api.artifact.ArtifactContext getArtifactContext() {
    return this::getRegistry;
  }
}
