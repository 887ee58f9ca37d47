package com.garletia.agent.services.core;

import com.garletia.agent.services.RuntimeVersionService;

import javax.inject.Singleton;

/**
 * Tells features apart by the runtime's version (system property mule.version): the clustering port,
 * expression sessions and tooling deployment properties came with 4.3.0. An unknown version counts as
 * a current runtime.
 */
@Singleton
public class DefaultRuntimeVersionService implements RuntimeVersionService {

  private static final int[] FEATURES_VERSION = {4, 3, 0};

  @Override
  public boolean supportsClusteringPort() {
    return atLeast(FEATURES_VERSION);
  }

  @Override
  public boolean supportsExpressionSession() {
    return atLeast(FEATURES_VERSION);
  }

  @Override
  public boolean supportsToolingApplicationDeploymentProperties() {
    return atLeast(FEATURES_VERSION);
  }

  static boolean atLeast(String version, int[] required) {
    if (version == null) {
      return true;
    }
    String[] parts = version.split("[.-]");
    for (int i = 0; i < required.length; i++) {
      int part = i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
      if (part != required[i]) {
        return part > required[i];
      }
    }
    return true;
  }

  private static boolean atLeast(int[] required) {
    return atLeast(System.getProperty(DefaultAdministrationService.MULE_VERSION_PROPERTY), required);
  }
}
