/*
 * Collects plug-in coordinates, extra dependencies, resource paths, a configurations flag and an
 * optional domain through the fluent with-methods, and configure then turns them into a
 * FrameworkApplication. configure resolves each plug-in and dependency through the supplied
 * resolver. It builds a class path of the subclass's entries, then the resolved dependencies, then
 * the resources. It then asks the class-loader resolver for an application class loader, passing
 * the domain's class loader when a domain was set. Subclasses supply only the name, folder, class
 * path and configurations folder; refresh subclasses also seed base plug-ins.
 */
package org.mule.framework.internal.builder.application;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.builder.FrameworkApplicationConfigurer;
import com.garletia.mule.framework.api.builder.PluginBuilder;
import com.garletia.mule.framework.api.dependency.DependencyResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.framework.internal.InternalMuleFramework;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;

/**
 * Collects an application's plug-ins, resources and settings, and builds the application from
 * them and from what its source (a subclass) gives: name, folder, class path and configurations.
 */
public abstract class AbstractFrameworkApplicationConfigurer
    implements FrameworkApplicationConfigurer, InternalFrameworkApplicationConfigurer {

  /** The classifier under which a plug-in's jar lies in a Maven repository. */
  private static final String MULE_PLUGIN_CLASSIFIER = "mule-plugin";

  /**
   * Each entry is {groupId, artifactId, version, classifier}. An entry is added only when a
   * PluginBuilder's buildPlugin runs, so a builder dropped before buildPlugin adds nothing.
   */
  private final List<String[]> plugins = new ArrayList<>();
  /**
   * Same four-slot layout as plugins, but these are resolved as plain jars onto the application
   * class path, not as plug-in descriptors.
   */
  private final List<String[]> additionalDependencies = new ArrayList<>();
  private final List<Path> resources = new ArrayList<>();
  private boolean createConfigurations;
  private InternalMuleFramework domainFramework;

  @Override
  public PluginBuilder withPlugin(String groupId, String artifactId, String version) {
    // Each builder has its own list, so one plug-in's dependencies are held apart until its
    // buildPlugin copies them over. Calling buildPlugin twice records the plug-in and its
    // dependencies twice.
    List<String[]> dependencies = new ArrayList<>();
    return new PluginBuilder() {

      @Override
      public PluginBuilder withAdditionalDependency(String depGroupId, String depArtifactId, String depVersion,
                                                    String classifier) {
        dependencies.add(new String[] {depGroupId, depArtifactId, depVersion, classifier});
        return this;
      }

      @Override
      public void buildPlugin() {
        plugins.add(new String[] {groupId, artifactId, version, MULE_PLUGIN_CLASSIFIER});
        additionalDependencies.addAll(dependencies);
      }
    };
  }

  @Override
  public FrameworkApplicationConfigurer withResources(List<Path> resources) {
    this.resources.addAll(resources);
    return this;
  }

  @Override
  public FrameworkApplicationConfigurer withConfigurations() {
    createConfigurations = true;
    return this;
  }

  @Override
  public FrameworkApplicationConfigurer withDomainFramework(MuleFramework domainFramework) {
    // The cast throws ClassCastException when the given framework does not implement
    // InternalMuleFramework; passing null clears the domain.
    this.domainFramework = (InternalMuleFramework) domainFramework;
    return this;
  }

  @Override
  public Optional<InternalMuleFramework> getDomainFramework() {
    return Optional.ofNullable(domainFramework);
  }

  /**
   * Plug-ins and their additional dependencies are resolved here; the application's class loader
   * sits inside its domain's when it has one.
   */
  @Override
  public FrameworkApplication configure(ArtifactClassLoaderResolver classLoaderResolver,
                                        Supplier<DependencyResolver> dependencyResolver,
                                        Map<String, String> deploymentProperties, MavenConfiguration mavenConfiguration) {
    // Base plug-ins come first (an empty set except on refresh), then the added ones in the order
    // buildPlugin was called.
    Set<ArtifactPluginDescriptor> pluginDescriptors = new LinkedHashSet<>(getBasePlugins());
    for (String[] plugin : plugins) {
      // The supplier is invoked once per resolve call, and never when no plug-ins or dependencies
      // were added.
      pluginDescriptors.add(new ArtifactPluginDescriptor(plugin[0], plugin[1], plugin[2],
                                                         dependencyResolver.get().resolve(plugin[0], plugin[1], plugin[2],
                                                                                          plugin[3])));
    }
    // Copied into a new list so that the subclass's list, which may be fixed-size or immutable, is
    // not changed by the additions below.
    List<URL> classPath = new ArrayList<>(getClassPath());
    for (String[] dependency : additionalDependencies) {
      classPath.add(dependencyResolver.get().resolve(dependency[0], dependency[1], dependency[2], dependency[3]));
    }
    for (Path resource : resources) {
      classPath.add(toUrl(resource));
    }
    // Without a folder, the descriptor gets a null root folder.
    DeployableArtifactDescriptor descriptor =
        new DeployableArtifactDescriptor(getArtifactName(), getLocation().map(Path::toFile).orElse(null), pluginDescriptors,
                                         classPath);
    // Null when no domain was set, so the application class loader is then created without a
    // domain class loader.
    ClassLoader domainClassLoader =
        getDomainFramework().map(domain -> (ClassLoader) domain.getFrameworkDeployableArtifact().getClassLoader()).orElse(null);
    return new FrameworkApplication(classLoaderResolver.createApplicationClassLoader(descriptor, domainClassLoader),
                                    getLocation(), getConfigsFolder(), deploymentProperties, createConfigurations);
  }

  protected static URL toUrl(Path path) {
    try {
      return path.toUri().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Plug-ins already resolved, which a refresh takes from its base. */
  protected Set<ArtifactPluginDescriptor> getBasePlugins() {
    return new LinkedHashSet<>();
  }

  protected abstract String getArtifactName();

  /** The application's folder, which is also its working directory. */
  protected abstract Optional<Path> getLocation();

  protected abstract List<URL> getClassPath();

  protected abstract Optional<Path> getConfigsFolder();
}
