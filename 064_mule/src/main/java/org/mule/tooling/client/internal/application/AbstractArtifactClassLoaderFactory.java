/*
 * Builds the tooling class loader of an artifact in three layers. Subclasses supply the parent
 * loader and the plug-ins that parent already provides. The plug-ins are resolved first, and a
 * region class loader is made over all of their URLs. Then one loader per plug-in is made inside
 * that region, and the artifact's own loader is made with the region as its parent. The three
 * pieces come back together as one ToolingArtifactClassLoader, and the container loader is kept
 * for subclasses to use as a top-level parent.
 */
package org.mule.tooling.client.internal.application;

import static java.util.Objects.requireNonNull;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

/**
 * Makes the class loader of an application or domain: a region over the plug-ins it needs (those its parent does not
 * already provide), one class loader per plug-in, and the artifact's own class loader inside the region.
 */
abstract class AbstractArtifactClassLoaderFactory {

  protected final ArtifactClassLoader containerArtifactClassLoader;
  private final RegionPluginClassLoadersFactory regionPluginClassLoadersFactory;
  private final PluginDependenciesResolver pluginDependenciesResolver;

  protected AbstractArtifactClassLoaderFactory(ArtifactClassLoader containerArtifactClassLoader,
                                               RegionPluginClassLoadersFactory regionPluginClassLoadersFactory,
                                               PluginDependenciesResolver pluginDependenciesResolver) {
    // Each collaborator is checked up front, so a missing one fails at construction with a
    // NullPointerException that names it, not later while a class loader is being built.
    requireNonNull(containerArtifactClassLoader, "containerArtifactClassLoader cannot be null");
    requireNonNull(regionPluginClassLoadersFactory, "regionPluginClassLoadersFactory cannot be null");
    requireNonNull(pluginDependenciesResolver, "pluginDependenciesResolver cannot be null");
    this.containerArtifactClassLoader = containerArtifactClassLoader;
    this.regionPluginClassLoadersFactory = regionPluginClassLoadersFactory;
    this.pluginDependenciesResolver = pluginDependenciesResolver;
  }

  protected ToolingArtifactClassLoader createClassLoader(String artifactName, ArtifactDescriptor descriptor,
                                                         Set<ArtifactPluginDescriptor> providedPlugins,
                                                         Set<ArtifactPluginDescriptor> plugins, ClassLoader parent) {
    // The requested plug-ins are copied into a fresh list before the resolver gets them. The order
    // of the result is the order the region's URLs take below.
    List<ArtifactPluginDescriptor> resolvedPlugins = pluginDependenciesResolver.resolve(providedPlugins, new ArrayList<>(plugins), true);
    List<URL> pluginUrls = new ArrayList<>();
    // Example: resolved plug-in A with a.jar and plug-in B with b.jar and c.jar give the region
    // the URLs a.jar, b.jar, c.jar, in that order.
    resolvedPlugins.forEach(plugin -> pluginUrls.addAll(Arrays.asList(plugin.getClassLoaderConfiguration().getUrls())));
    RegionClassLoader regionClassLoader = new RegionClassLoader(artifactName, pluginUrls.toArray(new URL[0]), parent);
    // The region has to exist before this call, because it is the owner the plug-in loaders are
    // made inside.
    List<ArtifactClassLoader> pluginClassLoaders =
        regionPluginClassLoadersFactory.createPluginClassLoaders(regionClassLoader, resolvedPlugins);
    MuleArtifactClassLoader artifactClassLoader =
        new MuleArtifactClassLoader(artifactName, descriptor, descriptor.getClassLoaderConfiguration().getUrls(), regionClassLoader);
    return new ToolingArtifactClassLoader(regionClassLoader, artifactClassLoader, pluginClassLoaders);
  }
}
