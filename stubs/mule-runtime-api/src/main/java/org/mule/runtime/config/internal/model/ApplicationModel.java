// Stand-in for outside code: org.mule.runtime.config.internal.model.ApplicationModel, with the members its callers use.
package org.mule.runtime.config.internal.model;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.config.api.dsl.model.ComponentBuildingDefinitionRegistry;
import org.mule.runtime.config.api.dsl.processor.ArtifactConfig;
import org.mule.runtime.config.internal.dsl.model.ClassLoaderResourceProvider;

/** The model of an application's configuration: its files' elements, with the extensions they are written with. */
public class ApplicationModel {

  private final ArtifactConfig artifactConfig;
  private final Set<ExtensionModel> extensionModels;

  /**
   * This stub keeps only the artifact config and extension models and ignores every other
   * argument, unlike the runtime's ApplicationModel, which builds its component model from them.
   */
  public ApplicationModel(ArtifactConfig artifactConfig, ArtifactDeclaration artifactDeclaration, Set<ExtensionModel> extensionModels,
                          Map<String, String> parentConfigurationProperties,
                          Optional<ConfigurationProperties> parentConfigurationPropertiesResolver,
                          Optional<ComponentBuildingDefinitionRegistry> componentBuildingDefinitionRegistry, boolean runtimeMode,
                          ClassLoaderResourceProvider resourceProvider) {
    this.artifactConfig = artifactConfig;
    this.extensionModels = extensionModels;
  }

  public ArtifactConfig getArtifactConfig() {
    return artifactConfig;
  }

  public Set<ExtensionModel> getExtensionModels() {
    return extensionModels;
  }
}
