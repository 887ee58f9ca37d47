/*
 * Builds, once and on first use, the set of extension models a declaration session sees: the
 * runtime's own models first, then those resolved from the session's dependencies converted to
 * Maven bundle descriptors. Every public method reads that one set, so the first call of any of
 * them pays for the Maven resolution.
 */
package org.mule.tooling.client.internal.session;

import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toList;
import static org.mule.tooling.client.internal.utils.ExtensionModelUtils.resolveExtensionModels;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

/**
 * The extension models a declaration session works with: the runtime's and those of the plug-ins it depends on
 * (resolved with Maven, with their own dependencies, when first needed).
 */
public class ExtensionModelProvider {

  /**
   * A LinkedHashSet keeps runtime models ahead of plug-in models and keeps a single copy of models
   * that are equal.
   */
  private final LazyValue<Set<ExtensionModel>> extensionModels;

  public ExtensionModelProvider(MavenClient mavenClient, MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider,
                                List<Dependency> dependencies) {
    // The dependency list is captured by reference and only read when the value is first computed.
    this.extensionModels = new LazyValue<>(() -> {
      Set<ExtensionModel> models = new LinkedHashSet<>(muleRuntimeExtensionModelProvider.getRuntimeExtensionModels());
      models.addAll(resolveExtensionModels(mavenClient, muleRuntimeExtensionModelProvider,
                                           dependencies.stream().map(ExtensionModelProvider::toBundleDescriptor).collect(toList())));
      return models;
    });
  }

  public Optional<ExtensionModel> get(String name) {
    // On a name shared by two models, the earlier one in set order, a runtime model before a
    // plug-in one, is returned.
    return extensionModels.get().stream().filter(model -> model.getName().equals(name)).findFirst();
  }

  public Set<ExtensionModel> getAll() {
    return extensionModels.get();
  }

  public Set<String> getAllNames() {
    return extensionModels.get().stream().map(ExtensionModel::getName).collect(toCollection(LinkedHashSet::new));
  }

  private static BundleDescriptor toBundleDescriptor(Dependency dependency) {
    return new BundleDescriptor.Builder().setGroupId(dependency.getGroupId()).setArtifactId(dependency.getArtifactId())
        .setVersion(dependency.getVersion()).setType(dependency.getType()).setClassifier(dependency.getClassifier()).build();
  }
}
