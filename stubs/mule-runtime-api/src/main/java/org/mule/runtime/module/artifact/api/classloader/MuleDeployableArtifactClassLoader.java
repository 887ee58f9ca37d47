// Stand-in for outside code: the class loader of an application or domain, inside its region.
package org.mule.runtime.module.artifact.api.classloader;

import java.net.URL;
import java.net.URLClassLoader;

import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;

/**
 * Loads classes parent-first, as a plain URLClassLoader does; the runtime's deployable class
 * loader follows a lookup policy instead.
 */
public class MuleDeployableArtifactClassLoader extends URLClassLoader implements ArtifactClassLoader {

  private final DeployableArtifactDescriptor artifactDescriptor;

  public MuleDeployableArtifactClassLoader(DeployableArtifactDescriptor artifactDescriptor, URL[] urls,
                                           RegionClassLoader parent) {
    super(artifactDescriptor.getName(), urls, parent);
    this.artifactDescriptor = artifactDescriptor;
  }

  public DeployableArtifactDescriptor getArtifactDescriptor() {
    return artifactDescriptor;
  }

  @Override
  public String getArtifactId() {
    return artifactDescriptor.getName();
  }

  @Override
  public ClassLoader getClassLoader() {
    return this;
  }
}
