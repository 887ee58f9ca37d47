// Stand-in for outside code: what extension model discovery works on.
package org.mule.runtime.module.artifact.activation.api.extension.discovery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

public class ExtensionDiscoveryRequest {

  private final List<ArtifactPluginDescriptor> artifactPlugins;
  private final boolean ocsEnabled;
  private final boolean parallelDiscovery;
  private final boolean resolveMinMuleVersion;
  private final Map<String, Object> parameters;

  private ExtensionDiscoveryRequest(ExtensionDiscoveryRequestBuilder builder) {
    this.artifactPlugins = builder.artifactPlugins;
    this.ocsEnabled = builder.ocsEnabled;
    this.parallelDiscovery = builder.parallelDiscovery;
    this.resolveMinMuleVersion = builder.resolveMinMuleVersion;
    this.parameters = builder.parameters;
  }

  public static ExtensionDiscoveryRequestBuilder builder() {
    return new ExtensionDiscoveryRequestBuilder();
  }

  public List<ArtifactPluginDescriptor> getArtifactPlugins() {
    return artifactPlugins;
  }

  public boolean isOCSEnabled() {
    return ocsEnabled;
  }

  public boolean isParallelDiscovery() {
    return parallelDiscovery;
  }

  public boolean isResolveMinMuleVersion() {
    return resolveMinMuleVersion;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public static class ExtensionDiscoveryRequestBuilder {

    private List<ArtifactPluginDescriptor> artifactPlugins = new ArrayList<>();
    private boolean ocsEnabled;
    private boolean parallelDiscovery;
    private boolean resolveMinMuleVersion;
    private final Map<String, Object> parameters = new HashMap<>();

    public ExtensionDiscoveryRequestBuilder setArtifactPlugins(Collection<ArtifactPluginDescriptor> artifactPlugins) {
      this.artifactPlugins = new ArrayList<>(artifactPlugins);
      return this;
    }

    public ExtensionDiscoveryRequestBuilder setOCSEnabled(boolean ocsEnabled) {
      this.ocsEnabled = ocsEnabled;
      return this;
    }

    public ExtensionDiscoveryRequestBuilder setParallelDiscovery(boolean parallelDiscovery) {
      this.parallelDiscovery = parallelDiscovery;
      return this;
    }

    public ExtensionDiscoveryRequestBuilder setResolveMinMuleVersion(boolean resolveMinMuleVersion) {
      this.resolveMinMuleVersion = resolveMinMuleVersion;
      return this;
    }

    public ExtensionDiscoveryRequestBuilder addParameters(Map<String, Object> parameters) {
      this.parameters.putAll(parameters);
      return this;
    }

    public ExtensionDiscoveryRequest build() {
      return new ExtensionDiscoveryRequest(this);
    }
  }
}
