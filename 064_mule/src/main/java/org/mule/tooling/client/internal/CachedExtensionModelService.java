package org.mule.tooling.client.internal;

import static java.lang.String.format;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.internal.utils.BundleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the extension models of plug-ins through the extension model cache: a plug-in given by its coordinates is
 * resolved with the Maven client and its model loaded once (then kept in memory, and on disk when the cache persists).
 * A plug-in given as a file is loaded each time. As the cache is keyed by coordinates only, a request may not carry
 * the properties that change what the loading gives.
 */
public class CachedExtensionModelService implements MuleRuntimeExtensionModelProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(CachedExtensionModelService.class);

  /** Properties that change which components a loaded model holds. */
  private static final List<String> LOADING_PROPERTIES =
      Arrays.asList("mule.disableSdkComponentIgnore", "EXTENSION_LOADER_DISABLE_COMPONENT_IGNORE");

  private final MavenClient mavenClient;
  private final ExtensionModelServiceCache extensionModelServiceCache;
  private final InternalExtensionModelService extensionModelService;
  private final InternalSchemaService schemaService;

  public CachedExtensionModelService(MavenClient mavenClient, ExtensionModelServiceCache extensionModelServiceCache,
                                     InternalExtensionModelService extensionModelService, InternalSchemaService schemaService) {
    this.mavenClient = mavenClient;
    this.extensionModelServiceCache = extensionModelServiceCache;
    this.extensionModelService = extensionModelService;
    this.schemaService = schemaService;
  }

  @Override
  public Optional<ExtensionModel> getExtensionModel(ArtifactDescriptor pluginDescriptor) {
    checkArtifactDescriptor(pluginDescriptor);
    return loadExtensionInformation(resolve(pluginDescriptor)).map(LoadedExtensionInformation::getExtensionModel);
  }

  @Override
  public Optional<String> getMinMuleVersion(ArtifactDescriptor pluginDescriptor) {
    checkArtifactDescriptor(pluginDescriptor);
    return loadExtensionInformation(resolve(pluginDescriptor)).map(LoadedExtensionInformation::getMinMuleVersion);
  }

  @Override
  public Optional<LoadedExtensionInformation> getExtensionModel(File plugin) {
    return extensionModelService.loadExtensionData(plugin);
  }

  @Override
  public Optional<ExtensionModel> getExtensionModel(BundleDependency bundleDependency) {
    return loadExtensionInformation(bundleDependency).map(LoadedExtensionInformation::getExtensionModel);
  }

  @Override
  public Optional<String> getMinMuleVersion(File plugin) {
    return extensionModelService.loadExtensionData(plugin).map(LoadedExtensionInformation::getMinMuleVersion);
  }

  /**
   * The schema the plug-in carries, else the one made from its extension model.
   */
  @Override
  public Optional<String> getExtensionSchema(File plugin) {
    Optional<String> schema = carriedSchema(() -> plugin);
    if (schema.isPresent()) {
      return schema;
    }
    return extensionModelService.loadExtensionData(plugin).map(information -> information.getSchema().get());
  }

  @Override
  public Optional<String> getExtensionSchema(ArtifactDescriptor pluginDescriptor) {
    BundleDependency bundleDependency = resolve(pluginDescriptor);
    Optional<String> schema = carriedSchema(() -> BundleUtils.getBundleDependencyFile(bundleDependency));
    if (schema.isPresent()) {
      return schema;
    }
    return loadExtensionInformation(bundleDependency).map(information -> information.getSchema().get());
  }

  @Override
  public Set<ExtensionModel> loadExtensionModels(List<ArtifactClassLoader> artifactPluginClassLoaders) {
    return extensionModelServiceCache.loadExtensionModels(artifactPluginClassLoaders, extensionModelService);
  }

  @Override
  public List<ExtensionModel> getRuntimeExtensionModels() {
    return extensionModelServiceCache.loadRuntimeExtensionModels(extensionModelService);
  }

  private Optional<LoadedExtensionInformation> loadExtensionInformation(BundleDependency bundleDependency) {
    return extensionModelServiceCache.loadExtensionInformation(bundleDependency, extensionModelService);
  }

  private BundleDependency resolve(ArtifactDescriptor pluginDescriptor) {
    return mavenClient.resolveBundleDescriptor(new BundleDescriptor.Builder().setGroupId(pluginDescriptor.getGroupId())
        .setArtifactId(pluginDescriptor.getArtifactId()).setVersion(pluginDescriptor.getVersion())
        .setType(pluginDescriptor.getExtension()).setClassifier(pluginDescriptor.getClassifier()).build());
  }

  /** A failure to read the carried schema counts as none: the schema is then made from the model. */
  private Optional<String> carriedSchema(Supplier<File> plugin) {
    try {
      return schemaService.getSchema(plugin.get());
    } catch (Exception e) {
      LOGGER.debug("Could not read the schema carried by the plug-in, making it from its extension model", e);
      return Optional.empty();
    }
  }

  private static void checkArtifactDescriptor(ArtifactDescriptor pluginDescriptor) {
    for (String property : LOADING_PROPERTIES) {
      if (pluginDescriptor.getProperties().containsKey(property)) {
        throw new UnsupportedOperationException(format("Property '%s' cannot be set at request level when extension model cache is enabled",
                                                       property));
      }
    }
  }
}
