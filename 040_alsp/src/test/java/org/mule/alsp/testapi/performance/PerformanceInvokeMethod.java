/*
 * Replaces JUnit's plain method invocation with a run that repeats a test and checks telemetry
 * against TimingTest limits. evaluate chooses the effective timing and runs the method count times
 * through executeChild. After each run, processAssertsAndResults compares the telemetry recorded
 * for each named invocation group with the matching limit entry, keeping the worst value and a
 * running sum. The sums then become averages, and handleResults reports each matching entry and
 * fails the test when an average is exceeded. All runs share TestApi's static invocation list and
 * telemetry manager.
 */
package org.mule.alsp.testapi.performance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.Ignore;
import org.junit.internal.runners.statements.InvokeMethod;
import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.mule.alsp.telemetry.TelemetryType;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.params.TestParams;
import org.mule.alsp.testapi.performance.report.PerformanceCriteriaResult;
import org.mule.alsp.testapi.performance.report.PerformanceResultsRepository;

class PerformanceInvokeMethod extends InvokeMethod {

  private FrameworkMethod testMethod;
  private Description description;
  private RunnerConfig config;
  private PerformanceResultsRepository performanceResultsRepository;

  public PerformanceInvokeMethod(FrameworkMethod testMethod, Description description, Object target, RunnerConfig config,
                                 PerformanceResultsRepository performanceResultsRepository) {
    super(testMethod, target);
    this.testMethod = testMethod;
    this.description = description;
    this.performanceResultsRepository = performanceResultsRepository;
    this.config = config;
  }

  @Override
  public void evaluate() throws Throwable {
    // An @Ignore'd method is reported as ignored and never executed.
    if (testMethod.getAnnotation(Ignore.class) != null) {
      config.getNotifier().fireTestIgnored(description);
      return;
    }

    TimingTest[] telemetryConfigs = testMethod.getMethod().getAnnotationsByType(TimingTest.class);
    TimingTest defaultTiming = PerformanceUtils.findDefaultTiming(telemetryConfigs, config.getDefaultTiming());

    // With no timing at all, the method runs once with timings and telemetry off, and nothing is
    // reported.
    if (defaultTiming == null) {
      TestApi.setTimingsEnabled(false);
      TestApi.setTelemetryEnabled(false);
      super.evaluate();
      return;
    }

    Map<TimingTest, PerformanceCriteriaResult> individualTelemetryTestParamLimits = new HashMap<>();
    if (telemetryConfigs != null) {
      // The map is handed to PerformanceUtils along with the class-level limits and the repetition
      // count, and the entries it holds afterwards drive every check below.
      PerformanceUtils.getTelemetryConfig(telemetryConfigs, config.getDefaultTelemetryLimits(),
              individualTelemetryTestParamLimits, defaultTiming.count());
    }

    // Telemetry is switched on only when class-level limits exist; otherwise TestApi keeps its
    // current flag, which is read once here for all repetitions.
    if (config.getDefaultTelemetryLimits().size() > 0) {
      TestApi.setTelemetryEnabled(true);
    }

    boolean telemetryEnabled = TestApi.isTelemetryEnabled();
    int parallel = defaultTiming.parallel();
    // Repetition and averaging run only when parallel is 1; for other values the method is not
    // invoked here, and handleResults sees the map as it stands.
    if (parallel == 1) {
      for (int i = 0; i < defaultTiming.count(); i++) {
        executeChild(config.getNotifier(), telemetryEnabled, individualTelemetryTestParamLimits);
      }

      // turn accumulated sums into averages
      for (Map.Entry<TimingTest, PerformanceCriteriaResult> singleResults : individualTelemetryTestParamLimits.entrySet()) {
        double partialResult = singleResults.getValue().getAvgResult();
        // Only entries with a count above 1 accumulate sums, so only they are divided: runs of 10,
        // 20 and 30 ms with a count of 3 sum to 60 and average 20.
        if (singleResults.getValue().getCount() > 1) {
          singleResults.getValue().setAvgResult(partialResult / (double) singleResults.getValue().getCount());
        }
      }
    }

    handleResults(individualTelemetryTestParamLimits);

    TestApi.takeInvocations().clear();
  }

  private void handleResults(Map<TimingTest, PerformanceCriteriaResult> individualTelemetryTestParamLimits) {
    // report results of the test run
    List<TestParams> params = TestApi.takeInvocations();

    //Iterate over all available parameterized test names
    for (String testName : params.stream()
            .map(p -> StringUtils.defaultIfBlank(p.getName(), this.testMethod.getName()))
            .collect(Collectors.toList())) {
      if (individualTelemetryTestParamLimits != null) {
        for (Map.Entry<TimingTest, PerformanceCriteriaResult> resultEntry : individualTelemetryTestParamLimits.entrySet()) {
          // An entry passes only if its param name equals this name, or if it has no param name
          // but has a method set; entries that were never filled in are skipped.
          if (!((StringUtils.isEmpty(resultEntry.getValue().getParamName()) &&
                  StringUtils.isEmpty(resultEntry.getValue().getMethod())) ||
                  (!StringUtils.isEmpty(resultEntry.getValue().getParamName()) &&
                          !resultEntry.getValue().getParamName().equals(testName)))) {

            PerformanceCriteriaResult result = resultEntry.getValue();
            performanceResultsRepository.sendTelemetry(result);

            // A limit of zero or less disables the check; a limit of 50 against an average of 62.5
            // fails with the message "time of 62.5 is greater than 50.0".
            if (result.getAvgLimit() > 0 && result.getAvgResult() > result.getAvgLimit()) {
              config.getNotifier().fireTestFailure(new Failure(description,
                      new AssertionError(
                              String.format("Average telemetry %s time of %.1f is greater than %.1f",
                                      result.getType().name(), result.getAvgResult(), result.getAvgLimit()))));
            }
          }
        }
      }
    }
  }

  /**
   * Runs the method once, then checks telemetry for each distinct invocation name. Entries
   * generated for names that lack their own TimingTest are merged into telemetryParams, so later
   * repetitions reuse them.
   */
  private void executeChild(RunNotifier notifier, boolean telemetryEnabled, Map<TimingTest, PerformanceCriteriaResult> telemetryParams) throws Throwable {
    // there could be individual assertion per parameterized case, need to capture
    if (TestApi.takeInvocations() != null) {
      TestApi.takeInvocations().clear();
    }
    super.evaluate();

    // there could be individual assertion per parameterized case, need to capture
    List<TestParams> paramsList = TestApi.takeInvocations();
    if (paramsList != null) {
      // getName never returns null, so grouping cannot hit a null key, and unnamed invocations
      // share the "" group.
      for (Map.Entry<String, List<TestParams>> paramsEntry : paramsList.stream().collect(Collectors.groupingBy(TestParams::getName)).entrySet()) {
        if (telemetryEnabled) {
          Map<TimingTest, PerformanceCriteriaResult> newResultsToProcess = new HashMap<>();
          //Main processing of previously collected telemetry data
          for (Map.Entry<TimingTest, PerformanceCriteriaResult> entry : telemetryParams.entrySet()) {
            processAssertsAndResults(entry, telemetryParams, paramsEntry, notifier, newResultsToProcess);
          }

          //processing new auto-generated telemetry data for new parameterized cases that doesn't have corresponding TimingTest annotations
          for (Map.Entry<TimingTest, PerformanceCriteriaResult> entry : newResultsToProcess.entrySet()) {
            // Passing null stops the generated entries from spawning further ones.
            processAssertsAndResults(entry, telemetryParams, paramsEntry, notifier, null);
          }

          telemetryParams.putAll(newResultsToProcess);
        }

        // Cleanup runs once per name per repetition, after telemetry has been read, through the
        // strategy of the group's first invocation.
        TestParams params = paramsEntry.getValue().get(0);
        params.getTestStrategy().cleanup(params);
      }
    }
  }

  /**
   * Method that performs logic of asserting against expected test results.
   *
   * @param entry               - entry holding expected result data
   * @param telemetryParams     - list of expected test results (from annotations)
   * @param paramsEntry         - entry with list of invocations specified by current unique test param object
   * @param notifier            - runner supplied notifier
   * @param newResultsToAdd     - optional collection of result entries, produced on the fly, from reported test results
   * @throws InterruptedException
   */
  private void processAssertsAndResults(Map.Entry<TimingTest, PerformanceCriteriaResult> entry,
                                        Map<TimingTest, PerformanceCriteriaResult> telemetryParams,
                                        Map.Entry<String, List<TestParams>> paramsEntry,
                                        RunNotifier notifier,
                                        Map<TimingTest, PerformanceCriteriaResult> newResultsToAdd) throws InterruptedException {
    TelemetryType type = entry.getKey().telemetryEvent();
    String paramName = entry.getKey().name();
    TestParams params = paramsEntry.getValue().get(0);
    // An entry bound to a param name applies only to the group with exactly that name.
    if (StringUtils.isNotEmpty(paramName) && !paramName.equals(params.getName())) {
      //target performance matcher is not satisfied with that parameterized test
      return;
    }

    // A generic entry steps aside when a bound entry of the same telemetry type already exists for
    // this name.
    if (StringUtils.isEmpty(paramName) && StringUtils.isNotEmpty(params.getName()) &&
            telemetryParams.values().stream().anyMatch(tp -> tp.getParamName().equals(params.getName()) && tp.getType() == type)) {
      //target performance matcher will be used by another parameterized test
      return;
    }

    // When no bound entry exists yet, a copy keyed by a cloned TimingTest, with the same average
    // limit, limit and count, is queued for the caller; the generic entry is still checked below.
    if (StringUtils.isEmpty(paramName) && StringUtils.isNotEmpty(params.getName()) &&
            telemetryParams.values().stream().noneMatch(tp -> tp.getParamName().equals(params.getName()) && tp.getType() == type)) {
      if (newResultsToAdd == null) {
        //No auto-generation of new telemetry entries are needed so skip processing of this entry
        return;
      } else {
        //Create new telemetry matcher entry and put it into newResultsToAdd collection
        PerformanceCriteriaResult timingResult = new PerformanceCriteriaResult();
        timingResult.setAvgLimit(entry.getKey().avgTime());
        timingResult.setLimit(entry.getKey().value());
        timingResult.setCount(entry.getKey().count());
        newResultsToAdd.put(PerformanceUtils.cloneTimingTest(entry.getKey()), timingResult);
      }
    }

    TestUtils.Wrapper<Long> telemetryTime = new TestUtils.Wrapper<Long>();
    try {
      if (entry.getValue().getType() == TelemetryType.METHOD_CALL) {
        // If no timing has been recorded for the URI yet, the method waits a single second before
        // reading it.
        if (TestApi.getTelemetryManager().getTimings().get(TestUtils.patchUri(params.getUri())) == null) {
          Thread.sleep(1000);
        }
        // The recorded timing is split across the group, so 90 ms over 3 invocations gives 30.
        long result = TestApi.getTelemetryManager().getTimings().get(TestUtils.patchUri(params.getUri())) / paramsEntry.getValue().size();
        telemetryTime.setObject(result);
        TestUtils.assertTiming(TestApi.getTelemetryManager(), TestUtils.patchUri(params.getUri()), entry.getValue().getLimit(), TimeUnit.MILLISECONDS);
      } else {
        TestUtils.assertTelemetry(TestApi.getTelemetryManager(), TestUtils.patchUri(params.getUri()),
                entry.getValue().getLimit(), TimeUnit.MILLISECONDS, type.getEndMessageType(), telemetryTime);
      }
    } catch (AssertionError e) {
      // Assertion failures are reported rather than thrown, so the value is still recorded below
      // and later repetitions still run.
      notifier.fireTestFailure(new Failure(description, e));
    } catch (Throwable e) {
      // Other errors record what was measured, as the normal path does, and are then rethrown,
      // which ends the repetitions.
      if (telemetryTime.getObject() != null) {
        double existingTelemetryResult = entry.getValue().getResult();
        double nextResult = telemetryTime.getObject() / (double) paramsEntry.getValue().size();
        if (existingTelemetryResult < nextResult) {
          entry.getValue().setResult(nextResult);
        }

        if (entry.getValue().getCount() > 1) {
          double existingAvgSum = entry.getValue().getAvgResult();
          entry.getValue().setAvgResult(existingAvgSum + nextResult);
        }

        entry.getValue().setParamName(testMethod.getName());
        entry.getValue().setMethod(testMethod.getDeclaringClass().getSimpleName());

        if (!StringUtils.isEmpty(params.getName())) {
          entry.getValue().setParamName(params.getName());
          entry.getValue().setMethod(testMethod.getName());
        }
      }
      throw e;
    }

    // result keeps the worst per-invocation value; the average sum grows only for counts above 1
    // and is divided later in evaluate.
    if (telemetryTime.getObject() != null) {
      double existingTelemetryResult = entry.getValue().getResult();
      double nextResult = telemetryTime.getObject() / (double) paramsEntry.getValue().size();
      if (existingTelemetryResult < nextResult) {
        entry.getValue().setResult(nextResult);
      }

      if (entry.getValue().getCount() > 1) {
        double existingAvgSum = entry.getValue().getAvgResult();
        entry.getValue().setAvgResult(existingAvgSum + nextResult);
      }

      // Labels default to the method and its class. A named invocation replaces them with its name
      // and the method name, which is what handleResults matches.
      entry.getValue().setParamName(testMethod.getName());
      entry.getValue().setMethod(testMethod.getDeclaringClass().getSimpleName());

      if (!StringUtils.isEmpty(params.getName())) {
        entry.getValue().setParamName(params.getName());
        entry.getValue().setMethod(testMethod.getName());
      }
    }
  }
}
