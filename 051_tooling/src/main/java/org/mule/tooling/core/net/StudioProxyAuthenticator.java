package org.mule.tooling.core.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import jakarta.inject.Inject;

/**
 * The JVM's default authenticator: answers the credential requests of proxies with the user and password of the
 * studio's proxy for that host and port; other requests get none.
 */
public class StudioProxyAuthenticator extends Authenticator {

  private final StudioProxyManager proxyManager;

  @Inject
  public StudioProxyAuthenticator(StudioProxyManager proxyManager) {
    this.proxyManager = proxyManager;
  }

  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    if (getRequestorType() != RequestorType.PROXY) {
      return null;
    }
    return proxyManager.getAllProxyData().stream()
        .filter(proxy -> proxy.getHost().equalsIgnoreCase(getRequestingHost()) && proxy.getPort() == getRequestingPort())
        .map(ProxyData::getAuthentication)
        .filter(java.util.Optional::isPresent)
        .map(java.util.Optional::get)
        .findFirst()
        .map(auth -> new PasswordAuthentication(auth.getUser(), auth.getPassword() != null ? auth.getPassword().toCharArray() : new char[0]))
        .orElse(null);
  }
}
