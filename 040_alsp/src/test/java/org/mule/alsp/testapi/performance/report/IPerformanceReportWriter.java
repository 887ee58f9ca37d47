/*
 * Report sink that takes the collected performance results and outputs them.
 */
package org.mule.alsp.testapi.performance.report;

public interface IPerformanceReportWriter {

    void processResults(final PerformanceResultsRepository performanceResults);
}
