/*
 * Loads plug-in extension data through the extension model service, which hands back the extension
 * model, minimum Mule version and generated schema together. Lookups by artifact descriptor pass
 * through the synchronized load method, which puts the descriptor's properties in force as system
 * properties while loading and restores them afterwards. Schemas come from the schema service
 * first when possible, otherwise from the loaded extension information. The Maven client is used
 * only to turn a descriptor into its bundle file for that schema lookup.
 */
package org.mule.tooling.client.internal;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.internal.utils.BundleUtils;

/**
 * Gives the extension models of plug-ins by loading them on each request (the extension model cache is off).
 */
public class DefaultMuleRuntimeExtensionModelProvider implements MuleRuntimeExtensionModelProvider {

  private final MavenClient mavenClient;
  private final InternalExtensionModelService extensionModelService;
  private final InternalSchemaService schemaService;

  public DefaultMuleRuntimeExtensionModelProvider(MavenClient mavenClient, InternalExtensionModelService extensionModelService,
                                                  InternalSchemaService schemaService) {
    this.mavenClient = mavenClient;
    this.extensionModelService = extensionModelService;
    this.schemaService = schemaService;
  }

  @Override
  public Optional<ExtensionModel> getExtensionModel(ArtifactDescriptor pluginDescriptor) {
    // Every call loads again, so asking for the model and then the minimum version of the same
    // descriptor loads it twice.
    return load(pluginDescriptor).map(LoadedExtensionInformation::getExtensionModel);
  }

  @Override
  public Optional<String> getMinMuleVersion(ArtifactDescriptor pluginDescriptor) {
    return load(pluginDescriptor).map(LoadedExtensionInformation::getMinMuleVersion);
  }

  /**
   * Loads with the descriptor's properties in force (as system properties, restored afterwards): as nothing is cached,
   * a request may set what the loading gives.
   */
  private synchronized Optional<LoadedExtensionInformation> load(ArtifactDescriptor pluginDescriptor) {
    // Keeps each property name with the value it had before, or null when it was unset;
    // System.setProperty returns that earlier value.
    Map<String, String> previous = new HashMap<>();
    pluginDescriptor.getProperties().forEach((name, value) -> previous.put(name, System.setProperty(name, value)));
    // Synchronizing the method keeps two loads through this provider from mixing their JVM-wide
    // system properties.
    try {
      return extensionModelService.loadExtensionData(toBundleDescriptor(pluginDescriptor));
    } finally {
      previous.forEach((name, value) -> {
        if (value == null) {
          System.clearProperty(name);
        } else {
          System.setProperty(name, value);
        }
      });
    }
  }

  @Override
  public Optional<LoadedExtensionInformation> getExtensionModel(File plugin) {
    // File lookups skip the property handling and the synchronization and go straight to the
    // service.
    return extensionModelService.loadExtensionData(plugin);
  }

  @Override
  public Optional<ExtensionModel> getExtensionModel(BundleDependency bundleDependency) {
    return extensionModelService.loadExtensionData(bundleDependency.getDescriptor())
        .map(LoadedExtensionInformation::getExtensionModel);
  }

  @Override
  public Optional<String> getMinMuleVersion(File plugin) {
    return extensionModelService.loadExtensionData(plugin).map(LoadedExtensionInformation::getMinMuleVersion);
  }

  /** For a plug-in that is an extension: the schema it carries, else the one made from its extension model. */
  @Override
  public Optional<String> getExtensionSchema(File plugin) {
    // Extension data is loaded first, so a plug-in that yields none gives an empty result even
    // when the schema service could find a schema file for it.
    return extensionModelService.loadExtensionData(plugin)
        .map(information -> schemaService.getSchema(plugin).orElseGet(() -> information.getSchema().get()));
  }

  @Override
  public Optional<String> getExtensionSchema(ArtifactDescriptor pluginDescriptor) {
    BundleDescriptor bundleDescriptor = toBundleDescriptor(pluginDescriptor);
    // The descriptor is resolved through Maven to its jar, and that file is given to the schema
    // service before any loading happens.
    Optional<String> schema =
        schemaService.getSchema(BundleUtils.getBundleDependencyFile(mavenClient.resolveBundleDescriptor(bundleDescriptor)));
    if (schema.isPresent()) {
      return schema;
    }
    // Loading happens only when the jar maps no schema of its own.
    return extensionModelService.loadExtensionData(bundleDescriptor).map(information -> information.getSchema().get());
  }

  @Override
  public Set<ExtensionModel> loadExtensionModels(List<ArtifactClassLoader> artifactPluginClassLoaders) {
    // A HashSet, so a model equal to one already added from another class loader is kept once.
    Set<ExtensionModel> extensionModels = new HashSet<>();
    for (ArtifactClassLoader pluginClassLoader : artifactPluginClassLoaders) {
      // Each class loader is passed along with the whole list; loaders that yield no extension
      // data add nothing.
      extensionModelService.loadExtensionData(pluginClassLoader, artifactPluginClassLoaders)
          .ifPresent(information -> extensionModels.add(information.getExtensionModel()));
    }
    return extensionModels;
  }

  @Override
  public List<ExtensionModel> getRuntimeExtensionModels() {
    return extensionModelService.loadRuntimeExtensionModels();
  }

  private static BundleDescriptor toBundleDescriptor(ArtifactDescriptor pluginDescriptor) {
    // The descriptor's extension becomes the bundle type, and its group, artifact, version and
    // classifier are copied across unchanged.
    return new BundleDescriptor.Builder().setGroupId(pluginDescriptor.getGroupId())
        .setArtifactId(pluginDescriptor.getArtifactId()).setVersion(pluginDescriptor.getVersion())
        .setType(pluginDescriptor.getExtension()).setClassifier(pluginDescriptor.getClassifier()).build();
  }
}
