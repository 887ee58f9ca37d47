package com.garletia.agent.ubp.plugin.service;

import java.util.function.Supplier;

/**
 * Decides whether the container service runs. The agent service state is passed as a supplier so
 * that implementations can evaluate it lazily.
 */
public interface MetricIngestionConfigurableAgentServiceEnablementResolver {

  /**
   * Tells whether the component is enabled for the given metric ingestion configuration and agent service state.
   *
   * @return true if the component is enabled
   */
  boolean componentEnabled(MetricIngestion metricIngestion, Supplier<Boolean> configurableAgentService);
}
