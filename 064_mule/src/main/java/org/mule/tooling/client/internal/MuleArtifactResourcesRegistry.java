/*
 * Builds, in its main constructor, the pieces needed to make applications and domains, and hands
 * them out through getters, so everything taken from one registry shares the same instances. The
 * two other constructors delegate to the main one: one leaves out the Maven client, and the other
 * leaves out the target version and builds its own container class loader. The plug-in resolver
 * and region factory are created before both class loader factories, which receive them together
 * with the container class loader. The descriptor factories and the plug-in descriptor loader are
 * built without arguments and depend on nothing else here. Nothing is reassigned after
 * construction.
 */
package org.mule.tooling.client.internal;

import java.io.File;
import java.net.URL;
import java.util.Optional;

import org.mule.maven.client.api.MavenClient;

import org.mule.runtime.api.deployment.meta.MuleApplicationModel;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.DefaultRegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.internal.plugin.BundlePluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.AbstractArtifactDescriptorFactory;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.deployment.impl.internal.application.ApplicationDescriptorFactory;
import org.mule.runtime.module.deployment.impl.internal.domain.DomainDescriptorFactory;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader;
import org.mule.tooling.client.internal.application.ApplicationClassLoaderFactory;
import org.mule.tooling.client.internal.application.DomainClassLoaderFactory;

/**
 * The runtime's pieces a tooling client makes its applications and domains with, made once per client: the descriptor
 * factories (reading an artifact's folder), the loader of plug-in descriptors, the Maven client that resolves plug-ins, the
 * resolver of plug-ins, the class loader factories over the container's class loader, the working directory and the runtime
 * version the client targets.
 */
public class MuleArtifactResourcesRegistry {

  /**
   * Empty when the registry was built for loading plug-ins alone.
   */
  private final Optional<MuleVersion> targetMuleVersion;
  /**
   * Null when the first constructor was used, so callers of getMavenClient must allow for that.
   */
  private final MavenClient mavenClient;
  private final File workingDirectory;
  private final ArtifactClassLoader containerArtifactClassLoader;
  private final PluginDependenciesResolver pluginDependenciesResolver;
  private final RegionPluginClassLoadersFactory regionPluginClassLoadersFactory;
  private final DomainClassLoaderFactory domainClassLoaderFactory;
  private final ApplicationClassLoaderFactory applicationClassLoaderFactory;
  private final DomainDescriptorFactory domainDescriptorFactory;
  private final ApplicationDescriptorFactory applicationDescriptorFactory;
  /**
   * Initialised with the field rather than in a constructor, so all three constructors get it.
   */
  private final ArtifactPluginDescriptorLoader artifactPluginDescriptorLoader = new ArtifactPluginDescriptorLoader();

  public MuleArtifactResourcesRegistry(Optional<MuleVersion> targetMuleVersion, ArtifactClassLoader containerArtifactClassLoader,
                                       File workingDirectory) {
    // Delegates with no Maven client.
    this(targetMuleVersion, null, containerArtifactClassLoader, workingDirectory);
  }

  /** For loading plug-ins alone: no target version, the container is the class loader of this client. */
  public MuleArtifactResourcesRegistry(MavenClient mavenClient, File workingDirectory) {
    // The container built here has no URLs of its own and has as parent the class loader that
    // loaded this class, so the client's own class path stands in for the runtime container.
    this(Optional.empty(), mavenClient,
         new MuleArtifactClassLoader("container", null, new URL[0], MuleArtifactResourcesRegistry.class.getClassLoader()),
         workingDirectory);
  }

  public MuleArtifactResourcesRegistry(Optional<MuleVersion> targetMuleVersion, MavenClient mavenClient,
                                       ArtifactClassLoader containerArtifactClassLoader, File workingDirectory) {
    this.targetMuleVersion = targetMuleVersion;
    this.mavenClient = mavenClient;
    this.workingDirectory = workingDirectory;
    this.containerArtifactClassLoader = containerArtifactClassLoader;
    // Created before the class loader factories because both of them are given this resolver and
    // the region factory below.
    this.pluginDependenciesResolver = new BundlePluginDependenciesResolver();
    this.regionPluginClassLoadersFactory = new DefaultRegionPluginClassLoadersFactory();
    // The domain and application class loader factories share one container class loader, one
    // region factory and one resolver.
    this.domainClassLoaderFactory =
        new DomainClassLoaderFactory(containerArtifactClassLoader, regionPluginClassLoadersFactory, pluginDependenciesResolver);
    this.applicationClassLoaderFactory =
        new ApplicationClassLoaderFactory(containerArtifactClassLoader, regionPluginClassLoadersFactory, pluginDependenciesResolver);
    this.domainDescriptorFactory = new DomainDescriptorFactory();
    this.applicationDescriptorFactory = new ApplicationDescriptorFactory();
  }

  public Optional<MuleVersion> getTargetMuleVersion() {
    return targetMuleVersion;
  }

  public MavenClient getMavenClient() {
    return mavenClient;
  }

  public File getWorkingDirectory() {
    return workingDirectory;
  }

  public ArtifactClassLoader getContainerArtifactClassLoader() {
    return containerArtifactClassLoader;
  }

  public PluginDependenciesResolver getPluginDependenciesResolver() {
    return pluginDependenciesResolver;
  }

  public RegionPluginClassLoadersFactory getRegionPluginClassLoadersFactory() {
    return regionPluginClassLoadersFactory;
  }

  public DomainClassLoaderFactory getDomainClassLoaderFactory() {
    return domainClassLoaderFactory;
  }

  public ApplicationClassLoaderFactory getApplicationClassLoaderFactory() {
    return applicationClassLoaderFactory;
  }

  public DomainDescriptorFactory getDomainDescriptorFactory() {
    return domainDescriptorFactory;
  }

  /**
   * The application descriptor factory is exposed through its abstract base type.
   */
  public AbstractArtifactDescriptorFactory<MuleApplicationModel, ApplicationDescriptor> getApplicationDescriptorFactory() {
    return applicationDescriptorFactory;
  }

  public ArtifactPluginDescriptorLoader getArtifactPluginDescriptorLoader() {
    return artifactPluginDescriptorLoader;
  }
}
