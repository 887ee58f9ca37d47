package com.garletia.agent.configuration;

/**
 * Whether a configurable field may change while the agent runs (DYNAMIC) or only at start (STATIC).
 */
public enum Type {
  DYNAMIC, STATIC
}
