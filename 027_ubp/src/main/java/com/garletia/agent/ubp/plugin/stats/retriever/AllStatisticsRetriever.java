package com.garletia.agent.ubp.plugin.stats.retriever;

import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.runtime.deployment.model.api.application.Application;

/**
 * Gets the runtime statistics of a deployed application.
 */
public interface AllStatisticsRetriever {

  AllStatistics getAllStatistics(Application application);
}
