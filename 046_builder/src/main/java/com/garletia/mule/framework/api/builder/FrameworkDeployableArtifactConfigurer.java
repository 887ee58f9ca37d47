package com.garletia.mule.framework.api.builder;

/**
 * Settings common to applications and domains.
 */
public interface FrameworkDeployableArtifactConfigurer {

  /**
   * The framework also creates the artifact's configurations (its global elements).
   */
  FrameworkDeployableArtifactConfigurer withConfigurations();
}
