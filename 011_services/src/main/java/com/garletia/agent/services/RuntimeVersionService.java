package com.garletia.agent.services;

/**
 * Tells which features the runtime the agent runs in offers.
 */
public interface RuntimeVersionService {

  boolean supportsClusteringPort();

  boolean supportsExpressionSession();

  boolean supportsToolingApplicationDeploymentProperties();
}
