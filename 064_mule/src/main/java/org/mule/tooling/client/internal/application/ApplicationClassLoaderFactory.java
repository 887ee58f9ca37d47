/*
 * Builds an application's class loader on the shared factory by choosing the parent loader and the
 * plug-ins that parent already provides. When a domain loader is given, its region is the parent
 * and the descriptors of its plug-in loaders become the provided set. Otherwise the container
 * loader is the parent and nothing is provided. Failures while building are reported as a
 * ToolingException that names the application.
 */
package org.mule.tooling.client.internal.application;

import static java.lang.String.format;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Makes an application's class loader. An application of a domain gets its region inside the domain's, and leaves out the
 * plug-ins the domain already has; any other application's region is inside the container.
 */
public class ApplicationClassLoaderFactory extends AbstractArtifactClassLoaderFactory {

  public ApplicationClassLoaderFactory(ArtifactClassLoader containerArtifactClassLoader,
                                       RegionPluginClassLoadersFactory regionPluginClassLoadersFactory,
                                       PluginDependenciesResolver pluginDependenciesResolver) {
    super(containerArtifactClassLoader, regionPluginClassLoadersFactory, pluginDependenciesResolver);
  }

  public ToolingArtifactClassLoader createApplicationClassLoader(ApplicationDescriptor applicationDescriptor,
                                                                 File workingDirectory,
                                                                 ToolingArtifactClassLoader parentToolingArtifactClassLoader) {
    // Checked before the try, so this message reaches the caller as it is, not wrapped in the
    // generic one below. An application without a domain may still be given a parent loader, and
    // that loader is then used.
    if (applicationDescriptor.getDomainDescriptor().isPresent() && parentToolingArtifactClassLoader == null) {
      throw new ToolingException(format("Application '%s' declares a domain but no class loader of that domain was given",
                                        applicationDescriptor.getName()));
    }
    try {
      // Stays empty when no domain loader is given, so no plug-in is passed to the resolver as
      // already provided.
      Set<ArtifactPluginDescriptor> domainPlugins = new HashSet<>();
      ClassLoader parent;
      if (parentToolingArtifactClassLoader != null) {
        parentToolingArtifactClassLoader.getArtifactPluginClassLoaders()
            .forEach(pluginClassLoader -> domainPlugins.add((ArtifactPluginDescriptor) pluginClassLoader.getArtifactDescriptor()));
        parent = parentToolingArtifactClassLoader.getRegionClassLoader();
      } else {
        parent = containerArtifactClassLoader.getClassLoader();
      }
      return createClassLoader(applicationDescriptor.getName(), applicationDescriptor, domainPlugins,
                               applicationDescriptor.getPlugins(), parent);
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating application class loader for '%s'", applicationDescriptor.getName()),
                                 e);
    }
  }
}
