package org.mule.tooling.client.internal;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/**
 * Gives the extension models of plug-ins (by descriptor, file, resolved dependency or class loader), their schemas and
 * least runtime versions, and the extension models of the runtime itself.
 */
public interface MuleRuntimeExtensionModelProvider {

  Optional<ExtensionModel> getExtensionModel(ArtifactDescriptor pluginDescriptor);

  Optional<String> getMinMuleVersion(ArtifactDescriptor pluginDescriptor);

  Optional<LoadedExtensionInformation> getExtensionModel(File plugin);

  Optional<ExtensionModel> getExtensionModel(BundleDependency bundleDependency);

  Optional<String> getMinMuleVersion(File plugin);

  Optional<String> getExtensionSchema(File plugin);

  Optional<String> getExtensionSchema(ArtifactDescriptor pluginDescriptor);

  Set<ExtensionModel> loadExtensionModels(List<ArtifactClassLoader> artifactPluginClassLoaders);

  List<ExtensionModel> getRuntimeExtensionModels();
}
