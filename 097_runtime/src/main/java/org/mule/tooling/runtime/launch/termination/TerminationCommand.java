/*
 * Contract for a runtime-stopping step that reports DONE or RETRY and is gated by a liveness
 * checker.
 */
package org.mule.tooling.runtime.launch.termination;

import java.util.concurrent.Callable;

public interface TerminationCommand {
  
  enum TerminationStatus {
    DONE, RETRY
  }

  TerminationStatus execute();
  
  void setRuntimeChecker(Callable<Boolean> runtimeChecker);

}
