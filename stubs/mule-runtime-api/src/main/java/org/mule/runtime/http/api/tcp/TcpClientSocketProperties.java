// Stand-in for outside code: org.mule.runtime.http.api.tcp.TcpClientSocketProperties, with the members its callers use.
package org.mule.runtime.http.api.tcp;

public class TcpClientSocketProperties {

  private final int connectionTimeout;

  private TcpClientSocketProperties(int connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  public static class Builder {

    private int connectionTimeout = 30000;

    public Builder connectionTimeout(int connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
      return this;
    }

    public TcpClientSocketProperties build() {
      return new TcpClientSocketProperties(connectionTimeout);
    }
  }
}
