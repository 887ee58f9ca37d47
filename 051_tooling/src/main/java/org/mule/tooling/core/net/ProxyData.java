/*
 * Describes one configured proxy. Through Protocol, it maps each kind of proxy to the JVM system
 * property keys for its host, port, bypass list and credentials.
 */
package org.mule.tooling.core.net;

import static java.util.Optional.ofNullable;

import java.net.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public interface ProxyData {

  /**
   * Each constant carries its lower-case name, which toString returns, and the property keys for
   * its kind; user and password each hold a list of keys rather than a single one.
   */
  enum Protocol {
    HTTP("http", "http.proxyHost", "http.proxyPort", "http.nonProxyHosts",
         Arrays.asList("com.ning.http.client.AsyncHttpClientConfig.proxy.user", "http.proxyUser", "http.proxyUserName"),
         Arrays.asList("com.ning.http.client.AsyncHttpClientConfig.proxy.password", "http.proxyPassword")),
    /**
     * Only HTTP has a bypass-hosts key; HTTPS and SOCKS pass null, which
     * getNonProxiesHostSystemPropertyKey reports as an empty Optional.
     */
    HTTPS("https", "https.proxyHost", "https.proxyPort", null, Arrays.asList("https.proxyUser", "https.proxyUserName"),
          Arrays.asList("https.proxyPassword")),
    SOCKS("socks", "socksProxyHost", "socksProxyPort", null, Arrays.asList("java.net.socks.username"),
          Arrays.asList("java.net.socks.password"));


    private String name;
    private String proxyHostSysProperty;
    private String proxyPortSysProperty;
    private String nonProxyHostsSysProperty;
    private List<String> userSystemProperties;
    private List<String> passwordSystemProperties;

    Protocol(String name, String proxyHostSysProperty, String proxyPortSysProperty, String nonProxyHostsSysProperty,
             List<String> userSysProperty, List<String> passwordSysProperty) {
      this.name = name;
      this.proxyHostSysProperty = proxyHostSysProperty;
      this.proxyPortSysProperty = proxyPortSysProperty;
      this.nonProxyHostsSysProperty = nonProxyHostsSysProperty;
      this.userSystemProperties = userSysProperty;
      this.passwordSystemProperties = passwordSysProperty;
    }

    /**
     * Matching is exact and case-sensitive: "HTTP" gives HTTP, while "http" or an empty string
     * gives an empty Optional. The argument must not be null, so DefaultProxyData.fromIProxyData
     * replaces a null type with an empty string first.
     */
    public static Optional<Protocol> fromString(String proxyType) {
      Optional<Protocol> protocol;
      if (proxyType.equals("HTTP"))
        protocol = Optional.of(HTTP);
      else if (proxyType.equals("HTTPS"))
        protocol = Optional.of(HTTPS);
      else if (proxyType.equals("SOCKS"))
        protocol = Optional.of(SOCKS);
      else
        protocol = Optional.empty();
      return protocol;
    }

    public String getHostSystemPropertyKey() {
      return proxyHostSysProperty;
    }

    public String getPortSystemPropertyKey() {
      return proxyPortSysProperty;
    }

    public Optional<String> getNonProxiesHostSystemPropertyKey() {
      return ofNullable(nonProxyHostsSysProperty);
    }

    /**
     * Returns the lower-case name, such as https, rather than the constant name.
     */
    @Override
    public String toString() {
      return this.name;
    }

    public List<String> getUsernameSystemPropertyKeys() {
      return userSystemProperties;
    }

    public List<String> getPasswordSystemPropertyKeys() {
      return passwordSystemProperties;
    }
  }

  List<String> getNonProxiedHosts();

  Protocol getProtocol();

  String getHost();

  int getPort();

  Proxy.Type getType();

  Optional<ProxyAuthentication> getAuthentication();
}
