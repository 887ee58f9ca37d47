package com.garletia.agent.domain.tracking;

/**
 * How much of a tracked message is kept to replay it.
 */
public enum ReplayLevel {
  NONE, ALL
}
