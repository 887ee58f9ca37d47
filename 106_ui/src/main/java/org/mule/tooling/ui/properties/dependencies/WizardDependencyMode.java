/*
 * Describes a dependency wizard mode: its asset types, search handler and dependency manager, and
 * how adapt turns an Exchange asset into the selection DependencyUtils uses.
 */
package org.mule.tooling.ui.properties.dependencies;

import java.util.List;

import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.GraphServiceClient.AssetType;
import org.mule.tooling.ui.properties.IDependencyManager;
import org.mule.tooling.ui.properties.internal.AssetSelectionAdapter;

public interface WizardDependencyMode<T> {
  List<AssetType> getAssetType();

  SearchHandler getSearchHandler();

  IDependencyManager<T> getDependencyManager();

  AssetSelectionAdapter adapt(ExchangeAsset asset);
}
