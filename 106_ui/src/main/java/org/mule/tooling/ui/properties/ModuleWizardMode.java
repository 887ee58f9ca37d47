/*
 * Sets up the dependency wizard for Mule extension modules. It searches only EXTENSION assets,
 * never includes snapshots, and turns a selected asset into a selection adapter with
 * "mule-plugin", "jar" and compile scope.
 */
package org.mule.tooling.ui.properties;

import static java.util.Arrays.asList;
import static org.mule.tooling.exchange.client.GraphServiceClient.AssetType.EXTENSION;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.ui.properties.dependencies.SearchHandler;
import org.mule.tooling.ui.properties.internal.AssetSelectionAdapter;

public class ModuleWizardMode extends DefaultWizardDependencyMode<ExternalContributionMuleModule> {

  public ModuleWizardMode(IDependencyManager<ExternalContributionMuleModule> moduleDependencyManager) {
    // Delegates with an empty initial search term.
    this(moduleDependencyManager, "");
  }

  public ModuleWizardMode(IDependencyManager<ExternalContributionMuleModule> moduleDependencyManager, String initialSearchTerm) {
    super(moduleDependencyManager,
          asList(EXTENSION),
          new SearchHandler(initialSearchTerm, EXTENSION) {

            @Override
            protected boolean shouldIncludeSnapshots() {
              // snapshots are not offered for modules
              return false;
            }
          },
          asset -> new AssetSelectionAdapter(asset, "mule-plugin", "jar", MavenDependency.Scope.COMPILE));
  }
}
