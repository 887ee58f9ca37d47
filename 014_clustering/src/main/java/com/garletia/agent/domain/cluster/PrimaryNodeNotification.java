package com.garletia.agent.domain.cluster;

/**
 * Tells the handlers that this node became the cluster's primary node.
 */
public class PrimaryNodeNotification {

  private final long timestamp = System.currentTimeMillis();

  public long getTimestamp() {
    return timestamp;
  }
}
