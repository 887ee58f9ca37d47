/*
 * On refresh, works out which configuration keys have disappeared and has the base configurations
 * dispose of them. The removal set is the keys read from the base files, plus the keys the base
 * currently holds, minus the keys read from the refreshed artifact's files. For base files {a, b},
 * live {a, b, c} and refreshed files {a}, it disposes b and c. baseConfigsAst is read only when
 * refreshConfigs runs.
 */
package org.mule.framework.internal.builder.configurations;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.framework.internal.DietMuleFrameworkConfigurations;
import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;

/**
 * On refresh, drops from the base framework's configurations those that the refreshed artifact
 * no longer declares.
 */
public class ConfigurationsRefreshHandler {

  private final DietMuleFrameworkConfigurations baseConfigurations;
  private final Supplier<List<Path>> baseConfigsAst;
  private final FrameworkDeployableArtifact refreshedArtifact;

  public ConfigurationsRefreshHandler(DietMuleFrameworkConfigurations baseConfigurations,
                                      Supplier<List<Path>> baseConfigsAst,
                                      FrameworkDeployableArtifact refreshedArtifact) {
    this.baseConfigurations = baseConfigurations;
    this.baseConfigsAst = baseConfigsAst;
    this.refreshedArtifact = refreshedArtifact;
  }

  public void refreshConfigs() {
    Set<String> removed = new HashSet<>(DietMuleFrameworkConfigurations.readConfigurations(baseConfigsAst.get()).keySet());
    removed.addAll(baseConfigurations.getConfigurations().keySet());
    removed.removeAll(DietMuleFrameworkConfigurations.readConfigurations(refreshedArtifact.getConfigs()).keySet());
    baseConfigurations.dispose(removed);
  }
}
