package org.mule.extension.salesforce.internal.service.util;

/**
 * Used to differentiate between successful, failed and unprocessed results when retrieving a Bulk job v2.
 */
public enum JobRecordState {
  /**
   * Paths are used as given, including the surrounding slashes and the all-lowercase
   * "unprocessedrecords".
   */
  SUCCESSFUL("/successfulResults/"), FAILED("/failedResults/"), UNPROCESSED("/unprocessedrecords/");

  private final String resultsRetrievalPath;

  JobRecordState(String resultsRetrievalPath) {
    this.resultsRetrievalPath = resultsRetrievalPath;
  }

  public String getResultsRetrievalPath() {
    return resultsRetrievalPath;
  }
}
