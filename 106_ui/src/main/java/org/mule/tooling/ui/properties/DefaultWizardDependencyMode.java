/*
 * Base wizard dependency mode that holds the four collaborators a mode needs and hands them back
 * unchanged: the dependency manager, the asset types to show, the search handler, and a factory
 * that turns Exchange assets into selection adapters. Subclasses such as DataWeaveWizardMode
 * supply these values only through the constructor.
 */
package org.mule.tooling.ui.properties;

import java.util.List;
import java.util.function.Function;

import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.GraphServiceClient.AssetType;
import org.mule.tooling.ui.properties.dependencies.SearchHandler;
import org.mule.tooling.ui.properties.dependencies.WizardDependencyMode;
import org.mule.tooling.ui.properties.internal.AssetSelectionAdapter;

public abstract class DefaultWizardDependencyMode<T> implements WizardDependencyMode<T> {

  private IDependencyManager<T> dependencyManager;

  private List<AssetType> assetTypes;

  private SearchHandler searchHandler;

  private Function<ExchangeAsset, AssetSelectionAdapter> selectionAdapterFactory;

  public DefaultWizardDependencyMode(IDependencyManager<T> dependencyManager, List<AssetType> assetTypes,
                                     SearchHandler searchHandler,
                                     Function<ExchangeAsset, AssetSelectionAdapter> selectionAdapterFactory) {
    this.assetTypes = assetTypes;
    this.dependencyManager = dependencyManager;
    this.searchHandler = searchHandler;
    this.selectionAdapterFactory = selectionAdapterFactory;
  }

  @Override
  public AssetSelectionAdapter adapt(ExchangeAsset asset) {
    // Each call is delegated to the supplied factory; this class keeps no adapters itself.
    return selectionAdapterFactory.apply(asset);
  }

  @Override
  public List<AssetType> getAssetType() {
    return assetTypes;
  }

  @Override
  public SearchHandler getSearchHandler() {
    return searchHandler;
  }

  @Override
  public IDependencyManager<T> getDependencyManager() {
    return dependencyManager;
  }
}
