package org.mule.tooling.ui.properties;

import java.util.Optional;

import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;

/**
 * The attributes getter returns an Optional, so callers must handle assets with no attributes set.
 */
public interface IExchangeAsset {

  String getLink();

  /**
   * @return additional information of the asset stored by the exchange
   */
  public Optional<ExchangeAssetAttributesInfo> getExchangeAssetAttributesInfo();

  /**
   * @param exchangeAssetAttributesInfo additional information for the exchange asset
   */
  public void setExchangeAssetAttributesInfo(ExchangeAssetAttributesInfo exchangeAssetAttributesInfo);

}
