// Stand-in for outside code: org.mule.runtime.http.api.client.proxy.ProxyConfig, with the members its callers use.
package org.mule.runtime.http.api.client.proxy;

public interface ProxyConfig {

  String getHost();

  int getPort();

  String getUsername();

  String getPassword();

  String getNonProxyHosts();

  static Builder builder() {
    return new Builder();
  }

  /** Builds a proxy configuration with no non-proxy hosts. */
  final class Builder {

    private String host;
    private int port;
    private String username;
    private String password;

    public Builder host(String host) {
      this.host = host;
      return this;
    }

    public Builder port(int port) {
      this.port = port;
      return this;
    }

    public Builder username(String username) {
      this.username = username;
      return this;
    }

    public Builder password(String password) {
      this.password = password;
      return this;
    }

    public ProxyConfig build() {
      String builtHost = host;
      int builtPort = port;
      String builtUsername = username;
      String builtPassword = password;
      return new ProxyConfig() {

        public String getHost() {
          return builtHost;
        }

        public int getPort() {
          return builtPort;
        }

        public String getUsername() {
          return builtUsername;
        }

        public String getPassword() {
          return builtPassword;
        }

        // Always null in this stub, whose builder keeps no non-proxy hosts; the library's builder
        // can set them through nonProxyHosts.
        public String getNonProxyHosts() {
          return null;
        }
      };
    }
  }

  interface NtlmProxyConfig extends ProxyConfig {

    String getNtlmDomain();
  }
}
