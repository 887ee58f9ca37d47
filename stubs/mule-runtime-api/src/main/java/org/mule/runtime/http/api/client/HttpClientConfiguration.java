// Stand-in for outside code: org.mule.runtime.http.api.client.HttpClientConfiguration, with the members its callers use.
package org.mule.runtime.http.api.client;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;
import org.mule.runtime.http.api.tcp.TcpClientSocketProperties;

public class HttpClientConfiguration {

  private TlsContextFactory tlsContextFactory;
  private ProxyConfig proxyConfig;
  private TcpClientSocketProperties clientSocketProperties = TcpClientSocketProperties.builder().build();
  private int maxConnections = -1;
  private boolean usePersistentConnections = true;
  private int connectionIdleTimeout = 30000;
  private boolean streaming;
  private int responseBufferSize = -1;
  private String name;

  public TlsContextFactory getTlsContextFactory() {
    return tlsContextFactory;
  }

  public ProxyConfig getProxyConfig() {
    return proxyConfig;
  }

  public TcpClientSocketProperties getClientSocketProperties() {
    return clientSocketProperties;
  }

  public int getMaxConnections() {
    return maxConnections;
  }

  public boolean isUsePersistentConnections() {
    return usePersistentConnections;
  }

  public int getConnectionIdleTimeout() {
    return connectionIdleTimeout;
  }

  public boolean isStreaming() {
    return streaming;
  }

  public int getResponseBufferSize() {
    return responseBufferSize;
  }

  public String getName() {
    return name;
  }

  public static class Builder {

    private final HttpClientConfiguration config = new HttpClientConfiguration();

    public Builder setTlsContextFactory(TlsContextFactory tlsContextFactory) {
      config.tlsContextFactory = tlsContextFactory;
      return this;
    }

    public Builder setProxyConfig(ProxyConfig proxyConfig) {
      config.proxyConfig = proxyConfig;
      return this;
    }

    public Builder setClientSocketProperties(TcpClientSocketProperties properties) {
      config.clientSocketProperties = properties;
      return this;
    }

    public Builder setMaxConnections(int maxConnections) {
      config.maxConnections = maxConnections;
      return this;
    }

    public Builder setUsePersistentConnections(boolean usePersistentConnections) {
      config.usePersistentConnections = usePersistentConnections;
      return this;
    }

    public Builder setConnectionIdleTimeout(int connectionIdleTimeout) {
      config.connectionIdleTimeout = connectionIdleTimeout;
      return this;
    }

    public Builder setStreaming(boolean streaming) {
      config.streaming = streaming;
      return this;
    }

    public Builder setResponseBufferSize(int responseBufferSize) {
      config.responseBufferSize = responseBufferSize;
      return this;
    }

    public Builder setName(String name) {
      config.name = name;
      return this;
    }

    /**
     * Returns the one object this builder edits, so a setter called after build also changes the
     * configuration already built, and a second build gives that same object; the runtime's
     * builder makes a new configuration on each call.
     */
    public HttpClientConfiguration build() {
      return config;
    }
  }
}
