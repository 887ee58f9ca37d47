// Stand-in for outside code: org.mule.tooling.client.api.configuration.agent.AgentConfiguration, with the members its callers use.
package org.mule.tooling.client.api.configuration.agent;

import java.io.Serializable;
import java.net.URL;

/** Where the runtime's tooling agent listens. */
public class AgentConfiguration implements Serializable {

  private final URL toolingApiUrl;
  private String muleVersion;
  private long defaultConnectionTimeout;
  private long defaultReadTimeout;

  public AgentConfiguration(URL toolingApiUrl) {
    this.toolingApiUrl = toolingApiUrl;
  }

  public URL getToolingApiUrl() {
    return toolingApiUrl;
  }

  public String getMuleVersion() {
    return muleVersion;
  }

  public long getDefaultConnectionTimeout() {
    return defaultConnectionTimeout;
  }

  public long getDefaultReadTimeout() {
    return defaultReadTimeout;
  }

  private String authorizationToken;

  public String getAuthorizationToken() {
    return authorizationToken;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of a configuration; the tooling API URL is required. */
  public static class Builder {

    private URL toolingApiUrl;
    private String muleVersion;
    private long defaultConnectionTimeout;
    private long defaultReadTimeout;

    public Builder withToolingApiUrl(URL toolingApiUrl) {
      this.toolingApiUrl = toolingApiUrl;
      return this;
    }

    public Builder withMuleVersion(String muleVersion) {
      this.muleVersion = muleVersion;
      return this;
    }

    public Builder withDefaultConnectionTimeout(long defaultConnectionTimeout) {
      this.defaultConnectionTimeout = defaultConnectionTimeout;
      return this;
    }

    public Builder withDefaultReadTimeout(long defaultReadTimeout) {
      this.defaultReadTimeout = defaultReadTimeout;
      return this;
    }

    private String authorizationToken;

    /** The token the agent asks for in each request's authorization. */
    public Builder withAuthorizationToken(String authorizationToken) {
      this.authorizationToken = authorizationToken;
      return this;
    }

    public AgentConfiguration build() {
      if (toolingApiUrl == null) {
        throw new IllegalStateException("A tooling API URL is required");
      }
      AgentConfiguration configuration = new AgentConfiguration(toolingApiUrl);
      configuration.muleVersion = muleVersion;
      configuration.defaultConnectionTimeout = defaultConnectionTimeout;
      configuration.defaultReadTimeout = defaultReadTimeout;
      configuration.authorizationToken = authorizationToken;
      return configuration;
    }
  }
}
