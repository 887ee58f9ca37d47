/*
 * Guards each termination step with a liveness check: execute returns DONE without acting when the
 * runtime checker says the runtime is down, and otherwise delegates to the subclass's doExecute.
 */
package org.mule.tooling.runtime.launch.termination;

import java.util.concurrent.Callable;

public abstract class BaseTerminationCommand implements TerminationCommand {
  
  private Callable<Boolean> runtimeChecker;

  @Override
  public void setRuntimeChecker(Callable<Boolean> runtimeChecker) {
    this.runtimeChecker = runtimeChecker;
  }
  
  @Override
  public TerminationStatus execute() {
    if (!isRuntimeAlive()) {
      return TerminationStatus.DONE;
    } else {
      return doExecute();
    }
  }
  
  protected boolean isRuntimeAlive() {
    boolean isRuntimeAlive = false;
    try {
      // Any exception from the checker, including one from a checker never set, counts as not
      // alive.
      isRuntimeAlive = runtimeChecker.call();
    } catch (Exception e) {
      isRuntimeAlive = false;
    }
    return isRuntimeAlive;
  }
  
  protected abstract TerminationStatus doExecute();
}
