// Stand-in for outside code: org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory, with the members its callers use.
package org.mule.runtime.deployment.model.api.builder;

import java.util.List;

import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

/** Makes the class loaders of the plug-ins of a region. */
public interface RegionPluginClassLoadersFactory {

  List<ArtifactClassLoader> createPluginClassLoaders(ArtifactClassLoader regionClassLoader,
                                                     List<ArtifactPluginDescriptor> artifactPluginDescriptors);
}
