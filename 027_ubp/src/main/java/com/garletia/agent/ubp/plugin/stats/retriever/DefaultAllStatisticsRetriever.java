/*
 * Looks up AllStatistics in the application's registry; when there is none, it throws
 * UpbMetricsException naming the artifact, so callers never get null or an empty Optional.
 */
package com.garletia.agent.ubp.plugin.stats.retriever;

import com.garletia.agent.ubp.plugin.exception.UpbMetricsException;

import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.runtime.deployment.model.api.application.Application;

/**
 * Reads the statistics from the application's registry.
 */
public class DefaultAllStatisticsRetriever implements AllStatisticsRetriever {

  @Override
  public AllStatistics getAllStatistics(Application application) {
    return application.getRegistry().lookupByType(AllStatistics.class)
        .orElseThrow(() -> new UpbMetricsException("No statistics for application " + application.getArtifactName()));
  }
}
