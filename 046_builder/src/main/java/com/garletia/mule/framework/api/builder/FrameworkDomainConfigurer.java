package com.garletia.mule.framework.api.builder;

/**
 * Settings of a domain.
 */
public interface FrameworkDomainConfigurer extends FrameworkDeployableArtifactConfigurer {
}
