// Stand-in for outside code: org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest, with the members its callers use.
package org.mule.tooling.client.api.artifact.declaration.request;

import java.io.InputStream;
import java.util.List;

import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/** Asks for the declaration held by an XML configuration. */
public class XmlArtifactDeserializationRequest {

  private final InputStream artifactSource;
  private final List<ArtifactDescriptor> pluginArtifactDescriptors;

  public XmlArtifactDeserializationRequest(InputStream artifactSource, List<ArtifactDescriptor> pluginArtifactDescriptors) {
    this.artifactSource = artifactSource;
    this.pluginArtifactDescriptors = pluginArtifactDescriptors;
  }

  public InputStream getArtifactSource() {
    return artifactSource;
  }

  public List<ArtifactDescriptor> getPluginArtifactDescriptors() {
    return pluginArtifactDescriptors;
  }
}
