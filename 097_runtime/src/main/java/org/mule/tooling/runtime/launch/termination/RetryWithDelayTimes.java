/*
 * Wraps one termination step and runs it repeatedly, up to maxTimes, while the runtime stays
 * alive, sleeping delayMillis after each RETRY result.
 */
package org.mule.tooling.runtime.launch.termination;

import java.util.concurrent.Callable;

public class RetryWithDelayTimes extends BaseTerminationCommand {

  private final TerminationCommand command;
  private final int maxTimes;
  private final int delayMillis;

  public RetryWithDelayTimes(TerminationCommand command, int times, int delayMillis) {
    this.command = command;
    this.maxTimes = times;
    this.delayMillis = delayMillis;
  }

  @Override
  public void setRuntimeChecker(Callable<Boolean> runtimeChecker) {
    super.setRuntimeChecker(runtimeChecker);
    // Forwarding the checker gives the wrapped step the same liveness test that this loop uses.
    this.command.setRuntimeChecker(runtimeChecker);
  }

  @Override
  protected TerminationStatus doExecute() {
    // Example: with maxTimes 3 and delay 500, a step that keeps returning RETRY against a live
    // runtime runs three times with about 1.5 s of sleep in total. A DONE result does not end the
    // loop; only the count or a dead runtime does.
    for (int i = 0; i < maxTimes && isRuntimeAlive(); i++) {
      TerminationStatus status = this.command.execute();
      if (TerminationStatus.RETRY.equals(status)) {
        try {
          Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
          // Ignore exception
        }
      }
    }
    return TerminationStatus.DONE;
  }

  @Override
  public String toString() {
    return "RetryWithDelayTimes [command=" + command + ", maxTimes=" + maxTimes + ", delayMillis=" + delayMillis + "]";
  }
}
