/*
 * Converts Mule configuration between ArtifactDeclaration objects and XML through the artifact
 * serialization service. In both directions it supplies the project's declared extensions as
 * plugin descriptors. Loading reads the configuration file's contents as a stream and closes it
 * whether deserialization succeeds or throws. Serializing returns the XML string produced by the
 * service.
 */
package org.mule.tooling.client.agent.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.client.api.ToolingSerializationService;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactSerializationRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;

public class ToolingClientSerializationService implements ToolingSerializationService {

  private ArtifactSerializationService artifactSerializationService;

  public ToolingClientSerializationService(ArtifactSerializationService artifactSerializationService) {
    this.artifactSerializationService = artifactSerializationService;
  }

  @Override
  public String serializeMuleConfiguration(IMuleProject muleProject, ArtifactDeclaration artifactDeclaration) {
    // Descriptors are rebuilt from the project on each call, so the current declared extensions
    // are always used.
    List<ArtifactDescriptor> pluginDependencies = getPluginDependencies(muleProject);
    XmlArtifactSerializationRequest serializationRequest = new XmlArtifactSerializationRequest(artifactDeclaration,
                                                                                                pluginDependencies);
    return artifactSerializationService.toXml(serializationRequest);
  }

  @Override
  public ArtifactDeclaration loadMuleConfiguration(IMuleProject muleProject, IFile configurationFile)
      throws IOException, CoreException {
    // The stream is opened before the try block. A CoreException from getContents goes straight to
    // the caller, and the finally block only closes a stream that was actually obtained.
    InputStream stream = configurationFile.getContents();
    try {
      List<ArtifactDescriptor> pluginDependencies = getPluginDependencies(muleProject);
      XmlArtifactDeserializationRequest deserializationRequest = new XmlArtifactDeserializationRequest(stream,
                                                                                                       pluginDependencies);
      return artifactSerializationService.fromXml(deserializationRequest);
    } finally {
      // closeQuietly swallows close errors, so they cannot replace an exception thrown by
      // deserialization.
      IOUtils.closeQuietly(stream);
    }
  }

  /**
   * Maps each declared extension to its Maven dependency and then to an ArtifactDescriptor with
   * group, artifact, version and classifier. Any dependency without a classifier aborts the whole
   * list with an IllegalArgumentException whose message is that dependency's toString.
   */
  private List<ArtifactDescriptor> getPluginDependencies(IMuleProject muleProject) {
    return muleProject.getDeclaredExtensions().stream().map(MavenUtils::getDependency).map(dependency -> {
      return ArtifactDescriptor.newBuilder().withGroupId(dependency.getGroupId())
          .withArtifactId(dependency
              .getArtifactId())
          .withVersion(dependency.getVersion())
          .withClassifier(dependency.getClassifier()
              .orElseThrow(() -> new IllegalArgumentException(dependency.toString())))
          .build();
    }).collect(Collectors.toList());
  }

}
