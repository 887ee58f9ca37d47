package org.mule.tooling.client.test.utils.probe;

/**
 * Checks a {@link Probe} every pollDelayMillis until it is satisfied, failing with the probe's description once
 * timeoutMillis have passed.
 */
public class PollingProber {

  private final long timeoutMillis;
  private final long pollDelayMillis;

  public PollingProber(long timeoutMillis, long pollDelayMillis) {
    this.timeoutMillis = timeoutMillis;
    this.pollDelayMillis = pollDelayMillis;
  }

  public void check(Probe probe) {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    while (!probe.isSatisfied()) {
      if (System.currentTimeMillis() >= deadline) {
        throw new AssertionError(probe.describeFailure());
      }
      try {
        Thread.sleep(pollDelayMillis);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new AssertionError("Interrupted while waiting: " + probe.describeFailure());
      }
    }
  }
}
