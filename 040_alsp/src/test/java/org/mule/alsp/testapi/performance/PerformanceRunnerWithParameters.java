/*
 * Runs the tests of one parameter set with the same performance wrapping as PerformanceRunner, and
 * lets @IgnoreParameterized skip a method for a given parameter set. Settings and the results
 * repository are borrowed from a PerformanceRunner built for the same class. Because of this, that
 * runner's constructor side effects, such as enabling timings unless skipping, happen once for
 * every parameter set.
 */
package org.mule.alsp.testapi.performance;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.parameterized.BlockJUnit4ClassRunnerWithParameters;
import org.junit.runners.parameterized.TestWithParameters;
import org.mule.alsp.testapi.performance.report.PerformanceResultsRepository;

public class PerformanceRunnerWithParameters extends BlockJUnit4ClassRunnerWithParameters {
  private final RunnerConfig config;
  private PerformanceResultsRepository performanceResults;

  public PerformanceRunnerWithParameters(TestWithParameters test) throws InitializationError {
    super(test);

    Class<?> klass = test.getTestClass().getJavaClass();
    PerformanceRunner runner = new PerformanceRunner(klass);
    this.performanceResults = runner.performanceResults;
    this.config = runner.getConfig();

    if (this.config.getThreads() > 1) {
      this.setScheduler(new ParallelScheduler(this.config.getThreads()));
    }
  }

  @Override
  protected Statement methodInvoker(FrameworkMethod method, Object test) {
    if ("true".equals(System.getProperty(PerformanceRunner.SKIP_PERFORMANCE))) {
      return super.methodInvoker(method, test);
    }
    Statement stmt = new PerformanceInvokeMethod(method, describeChild(method), test, this.config, performanceResults);
    return stmt;
  }

  @Override
  protected void runChild(FrameworkMethod method, RunNotifier notifier) {
    this.config.setNotifier(notifier);
    super.runChild(method, notifier);
  }

  @Override
  public void run(RunNotifier notifier) {
    // Setting the notifier here as well ensures the config holds it before any child statement
    // runs.
    config.setNotifier(notifier);
    super.run(notifier);
  }

  @Override
  protected boolean isIgnored(FrameworkMethod child) {
    if (super.isIgnored(child) || isIgnoredParameterized(child)) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isIgnoredParameterized(FrameworkMethod testMethod) {

    IgnoreParameterized ignoreParameterized = testMethod.getAnnotation(IgnoreParameterized.class);
    // Both attributes must be non-blank, so the default empty tag never causes a test to be
    // ignored.
    if (ignoreParameterized != null && !(StringUtils.isBlank(ignoreParameterized.decisionMethod()))
            && !(StringUtils.isBlank(ignoreParameterized.tag()))) {
      Object target;
      try {
        // createTest builds an instance holding this runner's parameters, so the decision method
        // can answer per parameter set; that method must be public and take a single String.
        target = createTest();

        Method decisionMethod = target.getClass().getMethod(ignoreParameterized.decisionMethod(), String.class);
        Object result = decisionMethod.invoke(target, ignoreParameterized.tag());
        // A null or non-Boolean return throws here, and that, like any reflection or construction
        // failure, falls through to not ignored.
        return (Boolean) result;

      } catch (Exception e) {
        // a missing or failing decision method means the test is not ignored
      }
    }
    return false;
  }
}
