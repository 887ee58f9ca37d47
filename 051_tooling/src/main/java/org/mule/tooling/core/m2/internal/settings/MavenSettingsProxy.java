/*
 * Holds an immutable, value-compared copy of a settings proxy in which every field is a non-null
 * string. The builder starts each field empty and turns null into empty, so equals can compare
 * fields directly. fromProxy converts a Maven settings Proxy, and hashCode uses the same seven
 * fields as equals.
 */
package org.mule.tooling.core.m2.internal.settings;

import java.util.Objects;

import org.apache.maven.settings.Proxy;

/**
 * A proxy entry of a Maven settings file. Unset text fields are empty strings.
 */
public class MavenSettingsProxy {

  private final String proxyId;
  private final String protocol;
  private final String host;
  /**
   * Kept as text: fromProxy stores String.valueOf of the proxy's int port, so port 8080 becomes
   * "8080", while a builder-made entry with no port has "".
   */
  private final String port;
  private final String nonProxyHosts;
  private final String username;
  private final String password;

  /**
   * Copies the builder's values, so later calls on the same builder don't change an entry already
   * built.
   */
  private MavenSettingsProxy(Builder builder) {
    this.proxyId = builder.proxyId;
    this.protocol = builder.protocol;
    this.host = builder.host;
    this.port = builder.port;
    this.nonProxyHosts = builder.nonProxyHosts;
    this.username = builder.username;
    this.password = builder.password;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The entry of a settings proxy; null for null.
   */
  public static MavenSettingsProxy fromProxy(Proxy proxy) {
    // A null proxy yields null, not an entry of empty fields, so callers must check the result.
    if (proxy == null) {
      return null;
    }
    // Null text fields of the proxy become empty strings through the builder's setters.
    return builder().withProxyId(proxy.getId()).withProtocol(proxy.getProtocol()).withHost(proxy.getHost())
        .withPort(String.valueOf(proxy.getPort())).withNonProxyHosts(proxy.getNonProxyHosts()).withUsername(proxy.getUsername())
        .withPassword(proxy.getPassword()).build();
  }

  public String getProxyId() {
    return proxyId;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getHost() {
    return host;
  }

  public String getPort() {
    return port;
  }

  public String getNonProxyHosts() {
    return nonProxyHosts;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MavenSettingsProxy)) {
      return false;
    }
    MavenSettingsProxy other = (MavenSettingsProxy) obj;
    // No null checks are needed because the builder never lets a field be null; entries differing
    // only in password, for example, are unequal.
    return proxyId.equals(other.proxyId) && protocol.equals(other.protocol) && host.equals(other.host) && port.equals(other.port)
        && nonProxyHosts.equals(other.nonProxyHosts) && username.equals(other.username) && password.equals(other.password);
  }

  @Override
  public int hashCode() {
    // Hashing the same fields that equals compares keeps equal entries hashing equally.
    return Objects.hash(proxyId, protocol, host, port, nonProxyHosts, username, password);
  }

  public static class Builder {

    /**
     * Empty defaults mean a field never set reads as "" rather than null.
     */
    private String proxyId = "";
    private String protocol = "";
    private String host = "";
    private String port = "";
    private String nonProxyHosts = "";
    private String username = "";
    private String password = "";

    public Builder withProxyId(String proxyId) {
      this.proxyId = orEmpty(proxyId);
      return this;
    }

    public Builder withProtocol(String protocol) {
      this.protocol = orEmpty(protocol);
      return this;
    }

    public Builder withHost(String host) {
      this.host = orEmpty(host);
      return this;
    }

    public Builder withPort(String port) {
      this.port = orEmpty(port);
      return this;
    }

    public Builder withNonProxyHosts(String nonProxyHosts) {
      this.nonProxyHosts = orEmpty(nonProxyHosts);
      return this;
    }

    public Builder withUsername(String username) {
      this.username = orEmpty(username);
      return this;
    }

    public Builder withPassword(String password) {
      this.password = orEmpty(password);
      return this;
    }

    public MavenSettingsProxy build() {
      return new MavenSettingsProxy(this);
    }

    /**
     * The single place where null becomes "", which equals relies on.
     */
    private static String orEmpty(String value) {
      return value != null ? value : "";
    }
  }
}
