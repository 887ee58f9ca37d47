/*
 * Loads a plug-in's extension model from three kinds of input: Maven coordinates (first resolved
 * to a file), a plug-in file, or an already built artifact class loader. All three paths meet in
 * the private loadExtensionData(descriptor, classLoader). That method picks the loader by id,
 * requires a minimum Mule version, loads the model and wraps the schema generation in a LazyValue.
 * The loader map and the runtime extension models are filled once at construction, and the runtime
 * models also form the DSL context for every schema.
 */
package org.mule.tooling.client.internal;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.deployment.model.api.plugin.LoaderDescriber;
import org.mule.runtime.extension.api.loader.ExtensionModelLoader;
import org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionModelDiscoverer;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.extension.api.loader.java.DefaultJavaExtensionModelLoader;
import org.mule.runtime.module.extension.internal.capability.xml.schema.DefaultExtensionSchemaGenerator;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.utils.BundleUtils;

/**
 * Loads the extension model of a plug-in with the runtime's extension loading: the plug-in's descriptor names the
 * loader and its attributes, the loader works on a class loader over the plug-in's classes. The schema is generated
 * from the model when first asked for. A plug-in whose descriptor names no loader has no extension model.
 */
public class DefaultExtensionModelService implements InternalExtensionModelService {

  /**
   * The registry supplies the Maven client used to resolve coordinates and the loader used to read
   * plug-in descriptors.
   */
  private final MuleArtifactResourcesRegistry muleArtifactResourcesRegistry;
  /**
   * Loaders are keyed by id. Only the Java loader is registered, so a descriptor naming any other
   * id fails with a ToolingException.
   */
  private final Map<String, ExtensionModelLoader> extensionModelLoaders = new HashMap<>();
  private final List<ExtensionModel> runtimeExtensionModels;

  public DefaultExtensionModelService(MuleArtifactResourcesRegistry muleArtifactResourcesRegistry) {
    this.muleArtifactResourcesRegistry =
        requireNonNull(muleArtifactResourcesRegistry, "muleArtifactResourcesRegistry cannot be null");
    ExtensionModelLoader javaLoader = new DefaultJavaExtensionModelLoader();
    extensionModelLoaders.put(javaLoader.getId(), javaLoader);
    // The runtime's extension models are discovered once, during construction, and copied into a
    // list that every later call shares.
    this.runtimeExtensionModels = new ArrayList<>(ExtensionModelDiscoverer.discoverRuntimeExtensionModels());
  }

  @Override
  public Optional<LoadedExtensionInformation> loadExtensionData(BundleDescriptor pluginDescriptor) {
    // The coordinates are resolved through the Maven client to the plug-in file, and loading then
    // follows the file path.
    File plugin = BundleUtils.getBundleDependencyFile(muleArtifactResourcesRegistry.getMavenClient()
        .resolveBundleDescriptor(pluginDescriptor));
    return loadExtensionData(plugin);
  }

  @Override
  public Optional<LoadedExtensionInformation> loadExtensionData(File plugin) {
    ArtifactPluginDescriptor descriptor = readDescriptor(plugin);
    // This check comes before the class loader is created, so plug-ins without a loader never open
    // one.
    if (!descriptor.getExtensionModelDescriptorProperty().isPresent()) {
      return Optional.empty();
    }
    // The class loader covers the plug-in's URLs, with this class's loader as its parent. The
    // try-with-resources closes it once the load returns.
    try (URLClassLoader pluginClassLoader =
        new URLClassLoader(descriptor.getClassLoaderConfiguration().getUrls(), getClass().getClassLoader())) {
      return loadExtensionData(descriptor, pluginClassLoader);
    } catch (IOException e) {
      // Nothing inside the block throws IOException, so this only reports a failure to close the
      // class loader.
      throw new ToolingException("Error while closing the class loader of plug-in " + plugin.getAbsolutePath(), e);
    }
  }

  @Override
  public Optional<LoadedExtensionInformation> loadExtensionData(ArtifactClassLoader pluginClassLoader,
                                                                List<ArtifactClassLoader> artifactPluginClassLoaders) {
    // Class loaders whose descriptor is not a plug-in descriptor give no model instead of failing.
    if (!(pluginClassLoader.getArtifactDescriptor() instanceof ArtifactPluginDescriptor)) {
      return Optional.empty();
    }
    return loadExtensionData((ArtifactPluginDescriptor) pluginClassLoader.getArtifactDescriptor(),
                             pluginClassLoader.getClassLoader());
  }

  private Optional<LoadedExtensionInformation> loadExtensionData(ArtifactPluginDescriptor descriptor, ClassLoader classLoader) {
    Optional<LoaderDescriber> describer = descriptor.getExtensionModelDescriptorProperty();
    if (!describer.isPresent()) {
      return Optional.empty();
    }
    ExtensionModelLoader loader = extensionModelLoaders.get(describer.get().getId());
    if (loader == null) {
      throw new ToolingException(format("The identifier '%s' does not match with the describers available to generate an ExtensionModel (working with the plugin '%s')",
                                        describer.get().getId(), descriptor.getName()));
    }
    // This is checked before the loader runs, so no model is built for a plug-in without a minimum
    // version. The version is later stored as a string in the result.
    if (descriptor.getMinMuleVersion() == null) {
      throw new ToolingException(format("The plugin '%s' does not declare the minimum Mule version it runs on",
                                        descriptor.getName()));
    }
    // The describer's attributes are copied, so its own map is never changed. "version" is added
    // from the bundle only when the describer does not already give one.
    Map<String, Object> attributes = new HashMap<>(describer.get().getAttributes());
    attributes.putIfAbsent("version", descriptor.getBundleDescriptor().getVersion());
    ExtensionModel extensionModel = loader.loadExtensionModel(classLoader, attributes);
    // The DSL context holds the runtime models plus the new one. The linked set keeps their order
    // and drops a duplicate.
    Set<ExtensionModel> dslContext = new LinkedHashSet<>(runtimeExtensionModels);
    dslContext.add(extensionModel);
    // The schema is generated only when the lazy value is first read, then reused.
    return Optional.of(new LoadedExtensionInformation(extensionModel,
                                                      new LazyValue<>(() -> new DefaultExtensionSchemaGenerator()
                                                          .generate(extensionModel, DslResolvingContext.getDefault(dslContext))),
                                                      descriptor.getMinMuleVersion().toString()));
  }

  @Override
  public BundleDescriptor readBundleDescriptor(File plugin) {
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor bundleDescriptor =
        readDescriptor(plugin).getBundleDescriptor();
    // Converts the runtime's bundle descriptor into the Maven parser's type. An absent classifier
    // becomes null.
    return new BundleDescriptor.Builder().setGroupId(bundleDescriptor.getGroupId())
        .setArtifactId(bundleDescriptor.getArtifactId()).setVersion(bundleDescriptor.getVersion())
        .setBaseVersion(bundleDescriptor.getBaseVersion()).setType(bundleDescriptor.getType())
        .setClassifier(bundleDescriptor.getClassifier().orElse(null)).build();
  }

  private ArtifactPluginDescriptor readDescriptor(File plugin) {
    try {
      // Any failure to read the descriptor becomes a ToolingException that names the plug-in's
      // absolute path.
      return muleArtifactResourcesRegistry.getArtifactPluginDescriptorLoader().load(plugin);
    } catch (Exception e) {
      throw new ToolingException("Error while loading the descriptor of plugin: " + plugin.getAbsolutePath(), e);
    }
  }

  @Override
  public List<ExtensionModel> loadRuntimeExtensionModels() {
    // The same shared list from construction is returned on each call.
    return runtimeExtensionModels;
  }
}
