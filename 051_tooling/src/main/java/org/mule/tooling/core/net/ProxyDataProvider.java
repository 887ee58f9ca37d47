package org.mule.tooling.core.net;

import java.util.List;
import java.util.Optional;

/**
 * Class to get proxy configuration
 */
public interface ProxyDataProvider {

  /**
   * @return all the configured proxy data. Empty list if none
   */
  List<ProxyData> getAllProxyData();

  /**
   * Empty when no configured proxy uses the given protocol.
   */
  Optional<ProxyData> getProxyDataForProtocol(ProxyData.Protocol protocol);

}
