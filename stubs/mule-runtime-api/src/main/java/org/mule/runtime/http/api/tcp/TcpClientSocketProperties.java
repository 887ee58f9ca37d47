// Stand-in for outside code: org.mule.runtime.http.api.tcp.TcpClientSocketProperties, with the members its callers use.
package org.mule.runtime.http.api.tcp;

public class TcpClientSocketProperties {

  private final int connectionTimeout;
  private final int clientTimeout;

  private TcpClientSocketProperties(int connectionTimeout) {
    this(connectionTimeout, -1);
  }

  private TcpClientSocketProperties(int connectionTimeout, int clientTimeout) {
    this.connectionTimeout = connectionTimeout;
    this.clientTimeout = clientTimeout;
  }

  /** Read timeout of the sockets in milliseconds; -1 when not set. */
  public int getClientTimeout() {
    return clientTimeout;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  public static class Builder {

    private int connectionTimeout = 30000;
    private int clientTimeout = -1;

    public Builder clientTimeout(int clientTimeout) {
      this.clientTimeout = clientTimeout;
      return this;
    }

    public Builder connectionTimeout(int connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
      return this;
    }

    public TcpClientSocketProperties build() {
      return new TcpClientSocketProperties(connectionTimeout, clientTimeout);
    }
  }
}
