// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.configuration.agent.proxy;

/** The HTTP proxy used to reach the runtime's agent. */
public final class ProxyConfig {

  private String host;
  private int port;
  private String username;
  private String password;

  public static Builder builder() {
    return new Builder();
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public static final class Builder {

    private final ProxyConfig config = new ProxyConfig();

    public Builder host(String host) {
      config.host = host;
      return this;
    }

    public Builder port(int port) {
      config.port = port;
      return this;
    }

    public Builder username(String username) {
      config.username = username;
      return this;
    }

    public Builder password(String password) {
      config.password = password;
      return this;
    }

    public ProxyConfig build() {
      return config;
    }
  }
}
