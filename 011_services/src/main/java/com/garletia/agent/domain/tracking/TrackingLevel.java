package com.garletia.agent.domain.tracking;

/**
 * How much of an application's message flow is tracked.
 */
public enum TrackingLevel {
  NONE, INFO, DEBUG
}
