/*
 * Supplies a server's default extension dependencies from its runtime default extensions. The
 * general list joins the configured defaults with the early-startup extension dependencies,
 * configured ones first. New-project defaults come from the configuration alone.
 */
package org.mule.tooling.core.m2.internal;

import java.util.List;

import org.mule.tooling.core.m2.DefaultExtensionDependenciesProvider;
import org.mule.tooling.core.m2.dependency.EarlyStartupMavenDependencyExtension;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.runtime.server.defaultextensions.RuntimeDefaultExtensions;
import org.mule.tooling.utils.collection.ListView;

public class ServerConfigurationExtensionDependenciesProvider implements DefaultExtensionDependenciesProvider {

  private final RuntimeDefaultExtensions configuration;

  public ServerConfigurationExtensionDependenciesProvider(RuntimeDefaultExtensions configuration) {
    this.configuration = configuration;
  }

  @Override
  public List<MavenDependency> getDefaultExtensions() {
    return ListView.of(configuration.getDefaultExtensions(), EarlyStartupMavenDependencyExtension.getDependencies());
  }

  @Override
  public List<MavenDependency> getNewProjectDefaultExtensions() {
    return configuration.getNewProjectDefaultExtensions();
  }

}
