package org.mule.tooling.core.net;

import java.net.URI;
import java.util.Optional;

/**
 * The studio's proxy settings (those of the platform's proxy service) as ProxyData.
 */
public interface StudioProxyManager extends ProxyDataProvider {

  /**
   * The proxy to reach the URI through; empty when it is reached directly.
   */
  Optional<ProxyData> select(URI uriToConnect);
}
