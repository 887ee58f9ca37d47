// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api.application;

import org.mule.runtime.deployment.model.api.DeployableArtifact;
import org.mule.runtime.deployment.model.api.domain.Domain;

public interface Application extends DeployableArtifact {

  Domain getDomain();

  ApplicationStatus getStatus();
}
