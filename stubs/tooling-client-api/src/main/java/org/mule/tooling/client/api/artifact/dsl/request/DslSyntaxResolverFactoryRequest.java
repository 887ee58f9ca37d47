// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl.request;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/** Asks for the DSL resolver factory of a set of plug-ins. */
public class DslSyntaxResolverFactoryRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  private final List<ArtifactDescriptor> pluginArtifactDescriptors;

  public DslSyntaxResolverFactoryRequest(List<ArtifactDescriptor> pluginArtifactDescriptors) {
    this.pluginArtifactDescriptors = Collections.unmodifiableList(pluginArtifactDescriptors);
  }

  public List<ArtifactDescriptor> getPluginArtifactDescriptors() {
    return pluginArtifactDescriptors;
  }
}
