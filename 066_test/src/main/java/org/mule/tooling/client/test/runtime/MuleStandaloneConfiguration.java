/*
 * Holder of timing settings in milliseconds for a standalone runtime, set once in the constructor:
 * how long start waits for the agent, that wait's poll interval and initial delay, and the timeout
 * the process controller gets per operation. A start timeout of 0 makes start wait without limit.
 */
package org.mule.tooling.client.test.runtime;

public class MuleStandaloneConfiguration {

  private long startTimeout;
  private long startPollInterval;
  private long startPollDelay;
  private long controllerOperationTimeout;

  public MuleStandaloneConfiguration(long startTimeout, long startPollInterval, long startPollDelay,
                                     long controllerOperationTimeout) {
    this.startTimeout = startTimeout;
    this.startPollInterval = startPollInterval;
    this.startPollDelay = startPollDelay;
    this.controllerOperationTimeout = controllerOperationTimeout;
  }

  public long getStartTimeout() {
    return startTimeout;
  }

  public long getStartPollInterval() {
    return startPollInterval;
  }

  public long getStartPollDelay() {
    return startPollDelay;
  }

  public long getControllerOperationTimeout() {
    return controllerOperationTimeout;
  }
}
