// Stand-in for outside code: org.mule.runtime.http.api.server.HttpServerConfiguration, with the members its callers use.
package org.mule.runtime.http.api.server;

public class HttpServerConfiguration {

  private String host = "localhost";
  private int port;
  private String name;

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getName() {
    return name;
  }

  public static class Builder {

    private final HttpServerConfiguration config = new HttpServerConfiguration();

    public Builder setHost(String host) {
      config.host = host;
      return this;
    }

    public Builder setPort(int port) {
      config.port = port;
      return this;
    }

    public Builder setName(String name) {
      config.name = name;
      return this;
    }

    /**
     * Returns the one configuration this builder fills, so a setter called after build also
     * changes configurations already built, unlike the public builder, which makes a new
     * configuration on each build.
     */
    public HttpServerConfiguration build() {
      return config;
    }
  }
}
