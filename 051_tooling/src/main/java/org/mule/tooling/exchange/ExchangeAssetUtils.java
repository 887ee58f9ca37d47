/*
 * Sorts Exchange assets into two kinds by classifier: an API when CoreUtils accepts the
 * classifier, otherwise a connector.
 */
package org.mule.tooling.exchange;

import org.mule.tooling.core.utils.CoreUtils;

public class ExchangeAssetUtils {

  public static boolean isApi(ExchangeAsset asset) {
    String classifier = asset.getClassifier();
    return CoreUtils.isAPIClassifier(classifier);
  }

  public static boolean isConnector(ExchangeAsset asset) {
    return !isApi(asset);
  }
}
