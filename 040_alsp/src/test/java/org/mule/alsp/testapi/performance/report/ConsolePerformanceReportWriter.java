/*
 * Prints results to standard output in fixed-width columns and provides the row formatting that
 * the CSV writer reuses.
 */
package org.mule.alsp.testapi.performance.report;

import org.mule.alsp.telemetry.TelemetryType;

public class ConsolePerformanceReportWriter implements IPerformanceReportWriter {

    /**
     * The format receives, in order: name, method, type, limit, max result, count, average limit,
     * average result and pass flag. It must use %d for limit and count and a floating conversion
     * for the doubles, or String.format throws.
     */
    protected String getLine(PerformanceCriteriaResult result, String format){
        String key = result.getParamName();
        // METHOD_CALL rows are labelled FULL; other types show their enum name.
        String type = "FULL";
        if (result.getType() != TelemetryType.METHOD_CALL) {
            type = result.getType().name();
        }

        return String.format(format, key, result.getMethod(), type, result.getLimit(), result.getResult(),
              result.getCount(), result.getAvgLimit(), result.getAvgResult(), result.isPassed());
    }

    @Override
    public void processResults(PerformanceResultsRepository performanceResults) {
        System.out.println(String.format("%100s    %30s    %20s    %10s    %10s    %10s    %10s    %10s    %10s", "Test name",
                "Object", "Type", "Limit", "Max result", "Count", "Avg. Limit", "Avg. Result", "Status"));
        for (PerformanceCriteriaResult result : performanceResults.getResults()) {
            System.out.println(getLine(result, "%100s    %30s    %20s    %10d    %10.1f    %10d    %10.2f    %10.2f    %10s"));
        }
    }
}
