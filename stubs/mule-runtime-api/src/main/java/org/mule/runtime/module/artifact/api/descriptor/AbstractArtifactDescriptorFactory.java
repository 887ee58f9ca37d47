// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.AbstractArtifactDescriptorFactory, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

import java.io.File;
import java.util.Optional;
import java.util.Properties;

/** Makes the descriptor of an artifact from its folder: first the model its descriptor file declares, then the descriptor. */
public abstract class AbstractArtifactDescriptorFactory<M, T extends ArtifactDescriptor> {

  public T create(File artifactFolder, Optional<Properties> deploymentProperties) {
    return createArtifact(artifactFolder, deploymentProperties, createArtifactModel(artifactFolder));
  }

  public abstract M createArtifactModel(File artifactFolder);

  public abstract T createArtifact(File artifactFolder, Optional<Properties> deploymentProperties, M artifactModel);
}
