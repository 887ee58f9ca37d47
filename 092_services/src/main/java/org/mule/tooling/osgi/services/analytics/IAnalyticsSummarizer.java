package org.mule.tooling.osgi.services.analytics;

/**
 * The factory creates one instance per first record, then feeds it further records.
 */
public interface IAnalyticsSummarizer {

  /**
   * Processes the given event to extract the information of interest for this
   * summarizer. Returns true if the data was successfully processed.
   */
  public boolean process(IAnalyticsRecord record);

  public boolean apply(IAnalyticsRecord reference);

  public IAnalyticsRecord getSummarizedEvent();

}
