package org.mule.tooling.client.internal.application;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * The model of an artifact's configuration: its AST, the properties it is resolved against, and its parent (the domain's
 * model) if any. Resources it names are found on the artifact's class loader; a resource of another scheme (http, file...)
 * only where the property {@value #ALLOW_ACCESS_EXTERNAL_RESOURCES} is true.
 */
public class ToolingApplicationModel {

  static final String ALLOW_ACCESS_EXTERNAL_RESOURCES = "tooling.client.configuration.allowAccessExternalResources";
  private static final String RESOURCE_SCHEME = "resource";

  private final ToolingApplicationModel parent;
  private final ArtifactAst muleApplicationModel;
  private final ConfigurationProperties configurationProperties;
  private final ClassLoader classLoader;

  public ToolingApplicationModel(ToolingApplicationModel parent, ArtifactAst muleApplicationModel,
                                 ConfigurationProperties configurationProperties, ClassLoader classLoader) {
    this.parent = parent;
    this.muleApplicationModel = muleApplicationModel;
    this.configurationProperties = configurationProperties;
    this.classLoader = classLoader;
  }

  public Optional<ToolingApplicationModel> getParent() {
    return Optional.ofNullable(parent);
  }

  public ArtifactAst getMuleApplicationModel() {
    return muleApplicationModel;
  }

  public ConfigurationProperties getConfigurationProperties() {
    return configurationProperties;
  }

  public Optional<URI> findResource(String resource) {
    URI uri;
    try {
      uri = new URI(resource);
    } catch (URISyntaxException e) {
      throw new ToolingException("Invalid resource location: " + resource, e);
    }
    if (uri.getScheme() == null || RESOURCE_SCHEME.equals(uri.getScheme())) {
      return Optional.ofNullable(classLoader.getResource(resource)).map(ToolingApplicationModel::toUri);
    }
    boolean allowed = configurationProperties.resolveBooleanProperty(ALLOW_ACCESS_EXTERNAL_RESOURCES).orElse(false);
    return allowed ? Optional.of(uri) : Optional.empty();
  }

  /** The model holds nothing of its own to release: its class loader belongs to the artifact, which disposes it. */
  public void dispose() {}

  private static URI toUri(URL url) {
    try {
      return url.toURI();
    } catch (URISyntaxException e) {
      throw new ToolingException("Invalid resource URL: " + url, e);
    }
  }

  @Override
  public String toString() {
    return "ToolingApplicationModel[" + muleApplicationModel + (parent != null ? ", parent" : "") + "]";
  }
}
