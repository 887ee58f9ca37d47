// Stand-in for outside code: the class loader of a region (an artifact with its plug-ins).
package org.mule.runtime.module.artifact.api.classloader;

import java.net.URL;
import java.net.URLClassLoader;

public class RegionClassLoader extends URLClassLoader implements ArtifactClassLoader {

  private final String artifactId;

  public RegionClassLoader(String artifactId, URL[] pluginUrls, ClassLoader parent) {
    super(artifactId + "-region", pluginUrls, parent);
    this.artifactId = artifactId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public ClassLoader getClassLoader() {
    return this;
  }
}
