package com.garletia.agent.configuration;

/**
 * Scope of a configurable field: the whole agent, or one entry per application.
 */
public enum ConfigurationLevel {
  AGENT, APPLICATION
}
