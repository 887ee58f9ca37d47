/*
 * Holds one proxy's protocol, host, port, bypass host list and optional credentials. The static
 * factory turns an Eclipse IProxyData into this type, or into an empty Optional when the entry
 * cannot be used. equals and hashCode cover all five fields, so two proxies configured the same
 * way compare equal.
 */
package org.mule.tooling.core.net;

import static java.util.Optional.ofNullable;

import java.net.Proxy;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.net.proxy.IProxyData;

public class DefaultProxyData implements ProxyData {

  private List<String> nonProxiedHosts;
  private Protocol protocol;
  private String host;
  private int port;
  private ProxyAuthentication proxyAuthentication;

  public DefaultProxyData(Protocol protocol, String host, int port, List<String> nonProxiedHosts) {
    // Without credentials, getAuthentication returns an empty Optional.
    this(protocol, host, port, nonProxiedHosts, null);
  }

  public DefaultProxyData(Protocol protocol, String host, int port, List<String> nonProxiedHosts, ProxyAuthentication proxyAuthentication) {
    this.nonProxiedHosts = nonProxiedHosts;
    this.protocol = protocol;
    this.host = host;
    this.port = port;
    this.proxyAuthentication = proxyAuthentication;
  }

  @Override
  public List<String> getNonProxiedHosts() {
    return nonProxiedHosts;
  }

  @Override
  public Protocol getProtocol() {
    return protocol;
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public int getPort() {
    return port;
  }

  /**
   * SOCKS maps to a SOCKS proxy, while HTTP and HTTPS both map to Proxy.Type.HTTP, because
   * java.net has no separate HTTPS type.
   */
  @Override
  public Proxy.Type getType() {
    if (getProtocol().equals(Protocol.SOCKS)) {
      return Proxy.Type.SOCKS;
    }
    return Proxy.Type.HTTP;
  }

  /**
   * A null type is treated as an empty string, which matches no protocol; Protocol.fromString
   * matches only the upper-case names HTTP, HTTPS and SOCKS.
   */
  public static Optional<ProxyData> fromIProxyData(IProxyData proxyData, List<String> nonProxiedHosts) {
    String type = ofNullable(proxyData.getType()).orElse("");
    Optional<Protocol> protocolFromProxyData = Protocol.fromString(type);

    // isProxyDataValid returns true for data that cannot be used, so this branch is the rejection
    // path.
    if (isProxyDataValid(proxyData, protocolFromProxyData)) {
      return Optional.empty();
    }

    ProxyAuthentication authentication = null;

    // Credentials are copied only when the Eclipse entry is flagged as requiring authentication.
    if(proxyData.isRequiresAuthentication()){
      authentication = new DefaultProxyAuthentication(proxyData.getUserId(), proxyData.getPassword());
    }

    // get() cannot fail here because an absent protocol was rejected above.
    return Optional.of(new DefaultProxyData(protocolFromProxyData.get(), proxyData.getHost(), proxyData.getPort(), nonProxiedHosts, authentication));
  }

  /**
   * True when the protocol is unknown, the host is null or empty, or the port is -1; type SOCKS
   * with host proxy and port 1080 gives false. The null check on host runs before isEmpty, so a
   * null host is rejected without a NullPointerException.
   */
  private static boolean isProxyDataValid(IProxyData proxyData, Optional<Protocol> protocolFromProxyData) {
    if (!protocolFromProxyData.isPresent() ||
        proxyData.getHost() == null || proxyData.getPort() == -1 ||
        proxyData.getHost().isEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * Uses the same five fields as equals, and a null field contributes 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((host == null) ? 0 : host.hashCode());
    result = prime * result + ((nonProxiedHosts == null) ? 0 : nonProxiedHosts.hashCode());
    result = prime * result + port;
    result = prime * result + ((protocol == null) ? 0 : protocol.hashCode());
    result = prime * result + ((proxyAuthentication == null) ? 0 : proxyAuthentication.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DefaultProxyData other = (DefaultProxyData) obj;
    if (host == null) {
      if (other.host != null)
        return false;
    } else if (!host.equals(other.host))
      return false;
    if (nonProxiedHosts == null) {
      if (other.nonProxiedHosts != null)
        return false;
    } else if (!nonProxiedHosts.equals(other.nonProxiedHosts))
      return false;
    if (port != other.port)
      return false;
    // Protocol is an enum, so an identity comparison is enough.
    if (protocol != other.protocol)
      return false;
    if (proxyAuthentication == null) {
      if (other.proxyAuthentication != null)
        return false;
    } else if (!proxyAuthentication.equals(other.proxyAuthentication))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "DefaultProxyData [nonProxiedHosts=" + nonProxiedHosts + ", protocol=" + protocol + ", host=" + host + ", port="
        + port + ", proxyAuthentication=" + proxyAuthentication + "]";
  }

  @Override
  public Optional<ProxyAuthentication> getAuthentication() {
    return ofNullable(proxyAuthentication);
  }
}
