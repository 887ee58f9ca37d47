/*
 * Holds the four timing values that MuleStandaloneController reads when it starts a runtime. The
 * start timeout, poll interval and poll delay are used as milliseconds, and a start timeout of 0
 * means waiting without limit.
 */
package org.mule.tooling.client.test.utils;

public class MuleStandaloneConfiguration {

  private long startTimeout;
  private long startPollInterval;
  private long startPollDelay;
  private long controllerOperationTimeout;

  public MuleStandaloneConfiguration(long startTimeout, long startPollInterval, long startPollDelay, long controllerOperationTimeout)  {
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
