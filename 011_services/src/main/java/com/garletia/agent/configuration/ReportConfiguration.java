package com.garletia.agent.configuration;

/**
 * Marks a component whose configured values the agent reports along with its own configuration.
 */
public interface ReportConfiguration {
}
