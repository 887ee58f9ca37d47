package org.mule.tooling.client.internal.datasense;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.apikit.metadata.api.MetadataService;
import org.mule.runtime.deployment.model.api.artifact.ToolingArtifactClassLoader;
import org.mule.tooling.client.internal.MetadataProvider;
import org.mule.tooling.client.internal.application.Artifact;
import org.mule.tooling.client.internal.application.ToolingApplicationModel;
import org.mule.tooling.client.internal.metadata.MetadataCache;

/**
 * What DataSense resolves against for one artifact: its configuration and extension models, where the metadata of its
 * components comes from and is cached, and the runtime's services for expressions and API kit flows. An application
 * in a domain has the domain's DataSense artifact as its parent: a component the domain declares (a shared
 * configuration) takes its metadata from the domain.
 */
public class DataSenseArtifact {

  private final Artifact artifact;
  private final LazyValue<MetadataCache> metadataCache;
  private final MetadataProvider metadataProvider;
  private final Map<String, String> properties;
  private final ExpressionLanguageMetadataService expressionLanguageMetadataService;
  private final MetadataService apikitMetadataService;
  private final DataSenseArtifact parent;

  public DataSenseArtifact(Artifact artifact, LazyValue<MetadataCache> metadataCache, MetadataProvider metadataProvider,
                           Map<String, String> properties, ExpressionLanguageMetadataService expressionLanguageMetadataService,
                           MetadataService apikitMetadataService, DataSenseArtifact parent) {
    this.artifact = artifact;
    this.metadataCache = metadataCache;
    this.metadataProvider = metadataProvider;
    this.properties = properties;
    this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    this.apikitMetadataService = apikitMetadataService;
    this.parent = parent;
  }

  public Optional<DataSenseArtifact> getParent() {
    return Optional.ofNullable(parent);
  }

  public MetadataCache getMetadataCache() {
    return metadataCache.get();
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  /** The provider of the artifact that declares the component at the location: the parent's, or this one's. */
  public MetadataProvider getMetadataProvider(ComponentLocation componentLocation) {
    return getParent().filter(parentArtifact -> parentArtifact.hasComponentModel(componentLocation))
        .map(parentArtifact -> parentArtifact.metadataProvider).orElse(metadataProvider);
  }

  /** Whether this artifact's own configuration declares a component at the location. */
  public boolean hasComponentModel(ComponentLocation componentLocation) {
    return componentLocation != null && getToolingApplicationModel().getMuleApplicationModel().recursiveStream()
        .anyMatch(component -> component.getLocation() != null
            && componentLocation.getLocation().equals(component.getLocation().getLocation()));
  }

  public ToolingArtifactClassLoader getArtifactClassLoader() {
    return artifact.getArtifactClassLoader();
  }

  public List<ExtensionModel> getExtensionModels() {
    return artifact.getExtensionModels();
  }

  public ToolingApplicationModel getToolingApplicationModel() {
    return artifact.getApplicationModel();
  }

  public File getRootArtifactFolder() {
    return artifact.getRootArtifactFile();
  }

  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
    return expressionLanguageMetadataService;
  }

  public MetadataService getApikitMetadataService() {
    return apikitMetadataService;
  }
}
