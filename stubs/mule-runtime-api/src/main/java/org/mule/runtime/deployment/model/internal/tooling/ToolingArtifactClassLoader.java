// Stand-in for outside code: org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader, with the members its callers use.
package org.mule.runtime.deployment.model.internal.tooling;

import java.util.List;

import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;

/** The class loader of an application or domain made for tooling: the artifact's own, its region's and its plug-ins'. */
public class ToolingArtifactClassLoader implements org.mule.runtime.deployment.model.api.artifact.ToolingArtifactClassLoader {

  private final RegionClassLoader regionClassLoader;
  private final ArtifactClassLoader artifactClassLoader;
  private final List<ArtifactClassLoader> artifactPluginClassLoaders;

  public ToolingArtifactClassLoader(RegionClassLoader regionClassLoader, ArtifactClassLoader artifactClassLoader,
                                    List<ArtifactClassLoader> artifactPluginClassLoaders) {
    this.regionClassLoader = regionClassLoader;
    this.artifactClassLoader = artifactClassLoader;
    this.artifactPluginClassLoaders = artifactPluginClassLoaders;
  }

  @Override
  public RegionClassLoader getRegionClassLoader() {
    return regionClassLoader;
  }

  public List<ArtifactClassLoader> getArtifactPluginClassLoaders() {
    return artifactPluginClassLoaders;
  }

  @Override
  public String getArtifactId() {
    return artifactClassLoader.getArtifactId();
  }

  @Override
  public ClassLoader getClassLoader() {
    return artifactClassLoader.getClassLoader();
  }

  @Override
  public ArtifactDescriptor getArtifactDescriptor() {
    return artifactClassLoader.getArtifactDescriptor();
  }

  /** Closes the artifact's, its plug-ins' and its region's class loaders. */
  public void dispose() {
    artifactPluginClassLoaders.forEach(ToolingArtifactClassLoader::close);
    close(artifactClassLoader);
    close(regionClassLoader);
  }

  private static void close(ArtifactClassLoader classLoader) {
    if (classLoader.getClassLoader() instanceof AutoCloseable) {
      try {
        ((AutoCloseable) classLoader.getClassLoader()).close();
      } catch (Exception e) {
        // a class loader that can't be closed is left to the garbage collector
      }
    }
  }
}
