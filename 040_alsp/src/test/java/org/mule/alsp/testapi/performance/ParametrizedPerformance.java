/*
 * Runs a Parameterized suite unchanged, then hands a newly built PerformanceResultsRepository to a
 * performance report writer once every parameter runner has finished. The writer is set up from
 * the test class name at construction, and the hook is a Statement that wraps the children
 * invoker.
 */
package org.mule.alsp.testapi.performance;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.Parameterized;
import org.junit.runners.model.Statement;
import org.mule.alsp.testapi.performance.report.IPerformanceReportWriter;
import org.mule.alsp.testapi.performance.report.PerformanceResultsRepository;

public class ParametrizedPerformance extends Parameterized {

  private final IPerformanceReportWriter performanceReport;

  public ParametrizedPerformance(Class<?> klass) throws Throwable {
    super(klass);
    performanceReport = PerformanceUtils.initializePerformanceReporter(klass.getName());
  }

  private class WrappingSatement extends Statement {

    private RunNotifier notifier = null;
    private ParametrizedPerformance parent = null;

    WrappingSatement(ParametrizedPerformance parent, RunNotifier notifier) {
      this.notifier = notifier;
      this.parent = parent;
    }

    @Override
    public void evaluate() throws Throwable {
      // This must reach Parameterized's own childrenInvoker through the bridge, because calling
      // the overridden childrenInvoker would only build another wrapper.
      parent.parentChildrenInvoker(notifier).evaluate();
      performanceReport.processResults(new PerformanceResultsRepository());
    }
  }

  private Statement parentChildrenInvoker(RunNotifier notifier) {
    return super.childrenInvoker(notifier);
  }

  @Override
  protected Statement childrenInvoker(RunNotifier notifier) {
    Statement wrapped = new WrappingSatement(this, notifier);
    return wrapped;
  }
}
