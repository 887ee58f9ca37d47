// Stand-in for outside code: org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactSerializationRequest, with the members its callers use.
package org.mule.tooling.client.api.artifact.declaration.request;

import java.util.List;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/** Asks for the XML form of a declaration. */
public class XmlArtifactSerializationRequest {

  private final ArtifactDeclaration artifactDeclaration;
  private final List<ArtifactDescriptor> pluginArtifactDescriptors;

  public XmlArtifactSerializationRequest(ArtifactDeclaration artifactDeclaration, List<ArtifactDescriptor> pluginArtifactDescriptors) {
    this.artifactDeclaration = artifactDeclaration;
    this.pluginArtifactDescriptors = pluginArtifactDescriptors;
  }

  public ArtifactDeclaration getArtifactDeclaration() {
    return artifactDeclaration;
  }

  public List<ArtifactDescriptor> getPluginArtifactDescriptors() {
    return pluginArtifactDescriptors;
  }
}
