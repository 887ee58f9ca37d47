/*
 * Builds a domain's class loader with the container loader as the region's parent and no provided
 * plug-ins. Any failure is wrapped in a ToolingException that names the domain.
 */
package org.mule.tooling.client.internal.application;

import static java.lang.String.format;
import static java.util.Collections.emptySet;

import java.io.File;

import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Makes a domain's class loader: its region, inside the container, holds all of the domain's plug-ins.
 */
public class DomainClassLoaderFactory extends AbstractArtifactClassLoaderFactory {

  public DomainClassLoaderFactory(ArtifactClassLoader containerArtifactClassLoader,
                                  RegionPluginClassLoadersFactory regionPluginClassLoadersFactory,
                                  PluginDependenciesResolver pluginDependenciesResolver) {
    super(containerArtifactClassLoader, regionPluginClassLoadersFactory, pluginDependenciesResolver);
  }

  public ToolingArtifactClassLoader createDomainClassLoader(DomainDescriptor domainDescriptor, File workingDirectory) {
    // Read before the try, so the error message can name the domain even when building fails.
    String name = domainDescriptor.getName();
    try {
      // An empty provided set, because nothing above the container offers plug-ins to a domain.
      return createClassLoader(name, domainDescriptor, emptySet(), domainDescriptor.getPlugins(),
                               containerArtifactClassLoader.getClassLoader());
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating domain class loader for '%s'", name), e);
    }
  }
}
