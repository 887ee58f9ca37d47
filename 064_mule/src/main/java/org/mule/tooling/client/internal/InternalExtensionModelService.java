package org.mule.tooling.client.internal;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

/**
 * Loads what the tooling client needs of plug-ins and of the runtime: a plug-in's extension model with its schema and
 * least runtime version (from its coordinates, or from its class loader among the others of an artifact), the
 * coordinates of a plug-in file, and the runtime's own extension models.
 */
public interface InternalExtensionModelService {

  Optional<LoadedExtensionInformation> loadExtensionData(BundleDescriptor pluginDescriptor);

  Optional<LoadedExtensionInformation> loadExtensionData(File plugin);

  Optional<LoadedExtensionInformation> loadExtensionData(ArtifactClassLoader pluginClassLoader,
                                                         List<ArtifactClassLoader> artifactPluginClassLoaders);

  BundleDescriptor readBundleDescriptor(File plugin);

  List<ExtensionModel> loadRuntimeExtensionModels();
}
