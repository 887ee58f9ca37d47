/*
 * Writes results as a semicolon-separated file under target/performance, reusing the console
 * writer's row builder with a CSV format string.
 */
package org.mule.alsp.testapi.performance.report;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class CSVPerformanceReportWriter extends ConsolePerformanceReportWriter{

    private String name;
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public CSVPerformanceReportWriter(final String name){
        this.name = name;
    }

    @Override
    public void processResults(PerformanceResultsRepository performanceResults) {
        File performanceFolder = new File("target/performance");
        // mkdir creates only this last folder, and its result is ignored.
        performanceFolder.mkdir();

        final String timestamp = timestampFormat.format(Calendar.getInstance().getTime());
        // The timestamp has second precision, so two reports for one name in the same second share
        // a file.
        File reportFile = new File(performanceFolder, name + '_' + timestamp + "_perf.csv");

        try{
            // This first write does not append, so it creates or truncates the file before the
            // rows are appended.
            FileUtils.write(reportFile, String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s%n", "Test name", "Object",  "Type", "Limit", "Max result", "Count", "Avg. Limit", "Avg. Result", "Status"));

            for(PerformanceCriteriaResult result: performanceResults.getResults()){
                FileUtils.write(reportFile, getLine(result, "%s;%s;%s;%d;%.1f;%d;%.1f;%.2f;%s%n"), true);
            }
        }catch(IOException e){
            e.printStackTrace();
        }


    }
}
