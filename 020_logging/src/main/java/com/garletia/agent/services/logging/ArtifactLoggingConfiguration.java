/*
 * Holds one artifact's levels as an array of scope entries. The array starts empty and is rebuilt
 * on each add, so adding only through addScopeLoggingConfiguration keeps at most one entry per
 * scope.
 */
package com.garletia.agent.services.logging;

import java.util.Arrays;

/**
 * The logging levels set for one application or domain, one per scope.
 */
public class ArtifactLoggingConfiguration {

  private String artifactName;
  private ScopeLoggingConfiguration[] scopeLoggingConfigurations = new ScopeLoggingConfiguration[0];

  public ArtifactLoggingConfiguration(String artifactName) {
    this.artifactName = artifactName;
  }

  public String getArtifactName() {
    return artifactName;
  }

  public ScopeLoggingConfiguration[] getScopeLoggingConfigurations() {
    return scopeLoggingConfigurations == null ? new ScopeLoggingConfiguration[0] : scopeLoggingConfigurations;
  }

  /**
   * A configuration for a scope already present replaces it.
   */
  public void addScopeLoggingConfiguration(ScopeLoggingConfiguration configuration) {
    // Entries whose scope equals the new one are dropped first. With scopes a and b present,
    // adding a new b gives [a, new b], so a replacement moves to the end.
    ScopeLoggingConfiguration[] kept = Arrays.stream(getScopeLoggingConfigurations())
        .filter(existing -> !existing.getScope().equals(configuration.getScope()))
        .toArray(ScopeLoggingConfiguration[]::new);
    // copyOf pads the kept entries with one null slot, which the next line fills with the new
    // configuration.
    scopeLoggingConfigurations = Arrays.copyOf(kept, kept.length + 1);
    scopeLoggingConfigurations[kept.length] = configuration;
  }
}
