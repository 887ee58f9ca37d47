package org.mule.tooling.client.test.utils.probe;

import java.util.concurrent.Callable;

/**
 * A {@link Probe} from a lambda: a failed assertion or an exception in it counts as not satisfied, and the last one
 * describes the failure.
 */
public class JUnitLambdaProbe implements Probe {

  private final Callable<Boolean> condition;
  private Throwable lastFailure;

  public JUnitLambdaProbe(Callable<Boolean> condition) {
    this.condition = condition;
  }

  @Override
  public boolean isSatisfied() {
    try {
      return condition.call();
    } catch (AssertionError | Exception e) {
      lastFailure = e;
      return false;
    }
  }

  @Override
  public String describeFailure() {
    return lastFailure == null ? "Condition not satisfied" : String.valueOf(lastFailure.getMessage());
  }
}
