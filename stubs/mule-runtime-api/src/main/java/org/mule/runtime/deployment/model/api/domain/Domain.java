// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api.domain;

import org.mule.runtime.deployment.model.api.DeployableArtifact;

public interface Domain extends DeployableArtifact {
}
