/*
 * Pairs a metric id with creating summarizers seeded by a first record.
 */
package org.mule.tooling.osgi.services.analytics;

public interface IAnalyticsSummarizerFactory {

  public String getMetricId();

  public IAnalyticsSummarizer create(IAnalyticsRecord firstMetric);
}
