/*
 * Runs ordinary JUnit 4 tests with timing checks and a performance report. Unless the
 * performance.skip system property is "true", the constructor enables timings and stores the
 * class-level TimingTest defaults in a RunnerConfig. Each test method is then wrapped in a
 * PerformanceInvokeMethod that shares that config and one results repository, and doReport is
 * appended to the @AfterClass methods so the report is written after all tests.
 */
package org.mule.alsp.testapi.performance;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.internal.runners.statements.RunAfters;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.performance.report.IPerformanceReportWriter;
import org.mule.alsp.testapi.performance.report.PerformanceResultsRepository;

public class PerformanceRunner extends BlockJUnit4ClassRunner {

  public static final String SKIP_PERFORMANCE = "performance.skip";
  private final RunnerConfig config = new RunnerConfig();
  PerformanceResultsRepository performanceResults = new PerformanceResultsRepository();
  IPerformanceReportWriter performanceReport = null;

  public PerformanceRunner(Class<?> klass) throws InitializationError {
    super(klass);
    this.performanceResults.getResults().clear();
    // initialize runner configuration
    UsePerformanceRunnerConfiguration runnerAnnotationConfig = klass.getAnnotation(UsePerformanceRunnerConfiguration.class);
    if (runnerAnnotationConfig != null) {
      int threads = runnerAnnotationConfig.threads();
      // The performance.threads system property overrides the annotation's thread count, but only
      // when the class carries the annotation; a non-numeric value throws NumberFormatException.
      if (System.getProperty("performance.threads") != null) {
        threads = Integer.valueOf(System.getProperty("performance.threads"));
      }
      // A count of zero or less leaves the config untouched, and only a count above one switches
      // to a ParallelScheduler.
      if (threads > 0) {
        this.config.setThreads(threads);
        if (this.config.getThreads() > 1) {
          this.setScheduler(new ParallelScheduler(this.config.getThreads()));
        }
      }
    }
    
    // Skipping returns before the report writer is created, so performanceReport stays null;
    // withAfterClasses checks the same property and then never schedules doReport.
    if ("true".equals(System.getProperty(SKIP_PERFORMANCE))) {
      return;
    }

    performanceReport = PerformanceUtils.initializePerformanceReporter(klass.getName());

    TestApi.setTimingsEnabled(true);
    // initialize default timing
    TimingTest[] telemetryConfigs = klass.getAnnotationsByType(TimingTest.class);
    TimingTest timingConfig = PerformanceUtils.findDefaultTiming(telemetryConfigs, null);
    if (timingConfig != null) {
      this.config.setDefaultTiming(timingConfig);
      // The returned limits become the class-wide defaults that each PerformanceInvokeMethod
      // receives through the config.
      this.getConfig().setDefaultTelemetryLimits(PerformanceUtils.getTelemetryConfig(klass.getAnnotationsByType(TimingTest.class),
              null, null, config.getDefaultTiming().count()));
    }
  }

  @Override
  protected Statement methodInvoker(FrameworkMethod method, Object test) {
    if ("true".equals(System.getProperty(SKIP_PERFORMANCE))) {
      return super.methodInvoker(method, test);
    }
    Statement stmt = new PerformanceInvokeMethod(method, describeChild(method), test, this.config, performanceResults);
    return stmt;
  }

  @Override
  protected void runChild(FrameworkMethod method, RunNotifier notifier) {
    // The notifier is stored before the method statement is built and run, since
    // PerformanceInvokeMethod reports through config.getNotifier().
    this.getConfig().setNotifier(notifier);
    super.runChild(method, notifier);
  }

  public void doReport() {
    performanceReport.processResults(performanceResults);
  }
  
  /**
   * A wrapper of override of normal {@link BlockJUnit4ClassRunner#withAfterClasses(Statement)} method
   * only for trigger report processing
   */
  @Override
  protected Statement withAfterClasses(Statement statement) {
    List<FrameworkMethod> afters = this.getTestClass().getAnnotatedMethods(AfterClass.class);
    List<FrameworkMethod> moreAfters = new ArrayList<FrameworkMethod>(afters);
    if (!"true".equals(System.getProperty(SKIP_PERFORMANCE))) {
      try {
        // RunAfters invokes every method with this runner as the target, so doReport runs on this
        // instance after the class's own @AfterClass methods. If the lookup fails, the stack trace
        // is printed and no report is written.
        moreAfters.add(new FrameworkMethod(this.getClass().getDeclaredMethod("doReport")));
      } catch (NoSuchMethodException | SecurityException e) {
        e.printStackTrace();
      }
    }
    return new RunAfters(statement, moreAfters, this);
  }
  
  
  @Override
  protected Statement withAfters(FrameworkMethod method, Object target, Statement statement) {
    return super.withAfters(method, target, statement);
  }
  
  @Override
  protected Statement withBeforeClasses(Statement statement) {
    return super.withBeforeClasses(statement);
  }

  public RunnerConfig getConfig() {
    return this.config;
  }
}
