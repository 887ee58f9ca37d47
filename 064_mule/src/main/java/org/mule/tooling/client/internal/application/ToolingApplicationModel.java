package org.mule.tooling.client.internal.application;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * The configuration of an artifact as the runtime reads it (its AST and the properties it is resolved against), with
 * its parent's (a domain's) when it has one. Resources the configuration names are found on the artifact's class
 * loader; a resource outside the artifact (an address with a scheme) is offered only when the configuration allows
 * access to external resources.
 */
public class ToolingApplicationModel {

  private static final String ALLOW_ACCESS_EXTERNAL_RESOURCES = "tooling.client.configuration.allowAccessExternalResources";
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
    String scheme = scheme(resource);
    if (scheme == null || RESOURCE_SCHEME.equals(scheme)) {
      return Optional.ofNullable(classLoader.getResource(resource)).map(ToolingApplicationModel::toURI);
    }
    if (configurationProperties.resolveBooleanProperty(ALLOW_ACCESS_EXTERNAL_RESOURCES).orElse(false)) {
      return Optional.of(URI.create(resource));
    }
    return Optional.empty();
  }

  /** The model holds nothing of its own to release: its class loader belongs to the artifact. */
  public void dispose() {}

  private static String scheme(String resource) {
    try {
      return new URI(resource).getScheme();
    } catch (URISyntaxException e) {
      return null;
    }
  }

  private static URI toURI(URL url) {
    try {
      return url.toURI();
    } catch (URISyntaxException e) {
      throw new ToolingException("Invalid resource location: " + url, e);
    }
  }

  @Override
  public String toString() {
    return "ToolingApplicationModel{muleApplicationModel=" + muleApplicationModel + ", parent=" + parent + "}";
  }
}
