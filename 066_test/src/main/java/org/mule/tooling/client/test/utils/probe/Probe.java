package org.mule.tooling.client.test.utils.probe;

/**
 * A condition that a {@link PollingProber} checks until it holds.
 */
public interface Probe {

  boolean isSatisfied();

  String describeFailure();
}
