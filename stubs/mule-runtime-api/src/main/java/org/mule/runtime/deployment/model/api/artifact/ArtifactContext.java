// Stand-in for outside code: the context of a deployed artifact.
package org.mule.runtime.deployment.model.api.artifact;

import org.mule.runtime.api.artifact.Registry;

public interface ArtifactContext {

  Registry getRegistry();
}
