// Stand-in for outside code: builds the class loaders of applications and domains.
package org.mule.runtime.module.artifact.activation.api.classloader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.MuleDeployableArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;

/**
 * The region holds the artifact's plug-ins over the parent (the container, or the domain of an
 * application); the artifact's own classes and resources sit in the artifact class loader inside
 * it.
 */
public class ArtifactClassLoaderResolver {

  private final ArtifactClassLoader containerClassLoader;

  public ArtifactClassLoaderResolver(ArtifactClassLoader containerClassLoader) {
    this.containerClassLoader = containerClassLoader;
  }

  public MuleDeployableArtifactClassLoader createDomainClassLoader(DeployableArtifactDescriptor descriptor) {
    return create(descriptor, containerClassLoader.getClassLoader());
  }

  public MuleDeployableArtifactClassLoader createApplicationClassLoader(DeployableArtifactDescriptor descriptor,
                                                                        ClassLoader domainClassLoader) {
    return create(descriptor, domainClassLoader != null ? domainClassLoader : containerClassLoader.getClassLoader());
  }

  private MuleDeployableArtifactClassLoader create(DeployableArtifactDescriptor descriptor, ClassLoader parent) {
    List<URL> pluginUrls = new ArrayList<>();
    for (ArtifactPluginDescriptor plugin : descriptor.getPlugins()) {
      pluginUrls.add(plugin.getLocation());
    }
    RegionClassLoader region = new RegionClassLoader(descriptor.getName(), pluginUrls.toArray(new URL[0]), parent);
    return new MuleDeployableArtifactClassLoader(descriptor, descriptor.getClassPath().toArray(new URL[0]), region);
  }
}
