/*
 * Supplies proxy credentials to the JDK's java.net authentication mechanism. It returns the
 * configured username and password whenever the runtime asks for them.
 */
package org.mule.extension.salesforce.internal.service.connection;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.mule.extension.salesforce.internal.param.ProxyConfiguration;

/**
 * A {@link Authenticator} to authenticate against HTTP proxies.
 *
 */
public class ProxyAuthenticator extends Authenticator {

  private final ProxyConfiguration proxyConfiguration;

  public ProxyAuthenticator(ProxyConfiguration proxyConfiguration) {
    this.proxyConfiguration = proxyConfiguration;
  }

  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    // The JDK calls this when a connection needs credentials. A new PasswordAuthentication is
    // built on each call from the configuration's current values.
    return new PasswordAuthentication(proxyConfiguration.getUsername(), proxyConfiguration.getPassword().toCharArray());
  }

}
