// Stand-in for outside code: org.mule.runtime.deployment.model.internal.DefaultRegionPluginClassLoadersFactory, with the members its callers use.
package org.mule.runtime.deployment.model.internal;

import java.util.ArrayList;
import java.util.List;

import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

/** One class loader per plug-in, over its jar, beside the region (its parent is the region's parent). */
public class DefaultRegionPluginClassLoadersFactory implements RegionPluginClassLoadersFactory {

  @Override
  public List<ArtifactClassLoader> createPluginClassLoaders(ArtifactClassLoader regionClassLoader,
                                                            List<ArtifactPluginDescriptor> artifactPluginDescriptors) {
    List<ArtifactClassLoader> classLoaders = new ArrayList<>();
    for (ArtifactPluginDescriptor descriptor : artifactPluginDescriptors) {
      classLoaders.add(new MuleArtifactClassLoader(regionClassLoader.getArtifactId() + "/plugin/" + descriptor.getName(),
                                                   descriptor, descriptor.getClassLoaderConfiguration().getUrls(),
                                                   regionClassLoader.getClassLoader().getParent()));
    }
    return classLoaders;
  }
}
