package org.mule.extension.salesforce.internal.service.apex.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sends the given addresses through their proxy and every other address directly.
 */
public class SalesforceProxySelector extends ProxySelector {

  private final Map<URI, Proxy> proxyByURI;

  public SalesforceProxySelector(Map<URI, Proxy> proxyByURI) {
    this.proxyByURI = proxyByURI;
  }

  @Override
  public List<Proxy> select(URI uri) {
    Proxy proxy = proxyByURI.get(uri);
    return Collections.singletonList(proxy != null ? proxy : Proxy.NO_PROXY);
  }

  @Override
  public void connectFailed(URI uri, SocketAddress address, IOException e) {
    // nothing to fall back to
  }
}
