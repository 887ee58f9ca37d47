package org.mule.tooling.client.bootstrap.api;

/**
 * How often remote versions are looked up again: "always", "daily", "never" or "interval:X" (X minutes).
 */
public final class UpdatePolicy {

  private final String updatePolicy;

  public UpdatePolicy(String updatePolicy) {
    this.updatePolicy = updatePolicy;
  }

  public String getUpdatePolicy() {
    return updatePolicy;
  }

  @Override
  public String toString() {
    return updatePolicy;
  }
}
