/*
 * Static helpers that pick a report writer and turn timing annotations into limits for a
 * performance run. getTelemetryConfig merges a runner's default limits with per-test annotations
 * into one limit per telemetry type. Along the way it fills the caller's map of
 * PerformanceCriteriaResult entries in place. Defaults are applied first, so annotations with a
 * positive limit replace them.
 */
package org.mule.alsp.testapi.performance;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.mule.alsp.telemetry.TelemetryType;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.performance.report.CSVPerformanceReportWriter;
import org.mule.alsp.testapi.performance.report.ConsolePerformanceReportWriter;
import org.mule.alsp.testapi.performance.report.IPerformanceReportWriter;
import org.mule.alsp.testapi.performance.report.PerformanceCriteriaResult;

public class PerformanceUtils {

  /**
   * System property that selects the report writer; when it is unset, console is used.
   */
  public static final String PERFORMANCE_REPORT = "performance.report";

  private PerformanceUtils(){}

  /**
   * Any other value, compared without case, gives a CSV writer whose file names start with name.
   */
  public static IPerformanceReportWriter initializePerformanceReporter(final String name) {
    String reportGenerator = System.getProperty(PERFORMANCE_REPORT, "console");
    // Default report generator is console
    IPerformanceReportWriter performanceReport = null;
    if ("console".equalsIgnoreCase(reportGenerator)) {
      performanceReport = new ConsolePerformanceReportWriter();
    } else {
      performanceReport = new CSVPerformanceReportWriter(name);
    }
    return performanceReport;
  }

  public static TimingTest findDefaultTiming(final TimingTest[] telemetryConfigs, final TimingTest defaultTiming) {
    // Takes the first METHOD_CALL config in array order; when there is none, including for an
    // empty array, defaultTiming is returned.
    TimingTest annotation =
        Arrays.asList(telemetryConfigs).stream().filter((tc) -> tc.telemetryEvent() == TelemetryType.METHOD_CALL).findFirst()
            .orElse(null);
    if (annotation == null)
      annotation = defaultTiming;
    return annotation;
  }

  public static EnumMap<TelemetryType, TimingTest> getTelemetryConfig(final TimingTest[] telemetryConfigs,
                                                                      final Map<TelemetryType, TimingTest> telemetryLimits,
                                                                      final Map<TimingTest, PerformanceCriteriaResult> telemetryParamLimits,
                                                                      final int count) {
    EnumMap<TelemetryType, TimingTest> outTelemetryLimits = new EnumMap<>(TelemetryType.class);
    if (telemetryLimits != null) {
      outTelemetryLimits.putAll(telemetryLimits);
      if (telemetryParamLimits != null) {
        for (Map.Entry<TelemetryType, TimingTest> entry : telemetryLimits.entrySet()) {
          // Reuses the result already recorded for this type and parameter name, or else a new
          // one. It then resets its limits and count from the default and stores it under the
          // default annotation as key.
          PerformanceCriteriaResult pair = telemetryParamLimits.values().stream()
              .filter(tr -> tr.getType() == entry.getKey() && tr.getParamName().equals(entry.getValue().name())).findFirst()
              .orElse(new PerformanceCriteriaResult());
          pair.setLimit(entry.getValue().value());
          pair.setAvgLimit(entry.getValue().avgTime());
          pair.setCount(count);
          pair.setParamName(entry.getValue().name());
          pair.setType(entry.getKey());
          telemetryParamLimits.put(entry.getValue(), pair);
        }
      }
    }

    if (telemetryConfigs != null) {
      for (TimingTest config : telemetryConfigs) {
        // Annotations whose value is zero or less are skipped entirely, so they neither enable
        // telemetry nor override a default, even if they set avgTime.
        if (config.value() > 0) {
          // Turns telemetry collection on through TestApi; nothing here turns it back off.
          TestApi.setTelemetryEnabled(true);

          if (telemetryParamLimits != null) {
            TimingTest existing = telemetryParamLimits.keySet().stream()
                .filter(tr -> tr.telemetryEvent() == config.telemetryEvent() && tr.name().equals(config.name())).findFirst()
                .orElse(null);
            PerformanceCriteriaResult pair = telemetryParamLimits.getOrDefault(existing, new PerformanceCriteriaResult());
            pair.setLimit(config.value());
            pair.setAvgLimit(config.avgTime());
            pair.setCount(count);
            pair.setParamName(config.name());
            pair.setType(config.telemetryEvent());
            // The match is by event and name rather than by annotation object, so without this
            // removal the same criterion would sit under two keys.
            telemetryParamLimits.remove(existing);
            telemetryParamLimits.put(config, pair);

          }
          // The last positive annotation for each event wins. Example: a default METHOD_CALL limit
          // of 500 plus an annotation with METHOD_CALL value 200 maps METHOD_CALL to the 200
          // annotation.
          outTelemetryLimits.put(config.telemetryEvent(), config);
        }
      }
    }

    return outTelemetryLimits;
  }

  /**
   * Returns a new object whose members read through to toClone. It keeps Object's equals and
   * hashCode, so as a map key it is distinct from toClone.
   */
  public static TimingTest cloneTimingTest(final TimingTest toClone) {
    return new TimingTest() {

      @Override
      public Class<? extends Annotation> annotationType() {
        return toClone.annotationType();
      }

      @Override
      public long value() {
        return toClone.value();
      }

      @Override
      public TelemetryType telemetryEvent() {
        return toClone.telemetryEvent();
      }

      @Override
      public boolean skip() {
        return toClone.skip();
      }

      @Override
      public String name() {
        return toClone.name();
      }

      @Override
      public int parallel() {
        return toClone.parallel();
      }

      @Override
      public int count() {
        return toClone.count();
      }

      @Override
      public float avgTime() {
        return toClone.avgTime();
      }

    };
  }

}
