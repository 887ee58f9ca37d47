package org.mule.tooling.core.net;

/**
 * Interface used to notify changes in proxy configuration
 */
public interface ProxyChangedListener {

  /**
   * Takes no arguments, so implementations must read the current proxy settings again.
   */
  void onProxyChanged();

}
