/*
 * Wizard mode for adding DataWeave libraries: it searches and lists only DATA_WEAVE_LIBRARY
 * assets, and turns each chosen asset into a selection that keeps the asset's own classifier, with
 * jar packaging and compile scope.
 */
package org.mule.tooling.ui.properties;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.ui.properties.dependencies.SearchHandler;
import org.mule.tooling.ui.properties.internal.AssetSelectionAdapter;

public class DataWeaveWizardMode extends DefaultWizardDependencyMode<MavenDependency> {

  private static final List<GraphServiceClient.AssetType> ASSET_TYPES = Arrays.asList(GraphServiceClient.AssetType.DATA_WEAVE_LIBRARY);

  private static final String JAR_TYPE = "jar";

  public DataWeaveWizardMode(IDependencyManager<MavenDependency> dataWeaveDependencyManager) {
    this(dataWeaveDependencyManager, "");
  }

  public DataWeaveWizardMode(IDependencyManager<MavenDependency> dataWeaveDependencyManager, String initialSearchTerm) {
    super(dataWeaveDependencyManager, ASSET_TYPES,
          new SearchHandler(initialSearchTerm,
                            ASSET_TYPES.toArray(new GraphServiceClient.AssetType[ASSET_TYPES.size()])),
          asset -> new AssetSelectionAdapter(asset, asset.getClassifier(), JAR_TYPE, MavenDependency.Scope.COMPILE));
  }
}
