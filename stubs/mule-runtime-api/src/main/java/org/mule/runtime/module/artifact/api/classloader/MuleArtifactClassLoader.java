// Stand-in for outside code: org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader, with the members its callers use.
package org.mule.runtime.module.artifact.api.classloader;

import java.net.URL;
import java.net.URLClassLoader;

import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;

/** The class loader of one artifact (a plug-in), over its own URLs. */
public class MuleArtifactClassLoader extends URLClassLoader implements ArtifactClassLoader {

  private final String artifactId;
  private final ArtifactDescriptor artifactDescriptor;

  public MuleArtifactClassLoader(String artifactId, ArtifactDescriptor artifactDescriptor, URL[] urls, ClassLoader parent) {
    super(artifactId, urls, parent);
    this.artifactId = artifactId;
    this.artifactDescriptor = artifactDescriptor;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public ClassLoader getClassLoader() {
    return this;
  }

  @Override
  public ArtifactDescriptor getArtifactDescriptor() {
    return artifactDescriptor;
  }
}
