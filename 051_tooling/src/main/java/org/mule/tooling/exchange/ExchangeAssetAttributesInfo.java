/*
 * Exposes an Exchange asset's Design Center project, branch and commit, API version and original
 * format and format version, each as a possibly empty Optional.
 */
package org.mule.tooling.exchange;

import java.util.Optional;

/**
 * Abstraction for an asset attributes info in Exchange
 */
public interface ExchangeAssetAttributesInfo {

  Optional<String> getDesignCenterProjectId();
  
  Optional<String> getDesignCenterProjectBranch();
  
  Optional<String> getDesignCenterCommitId();
  
  Optional<String> getOriginalFormat();
  
  Optional<String> getApiVersion();
  
  Optional<String> getOriginalFormatVersion();

}
