package com.garletia.agent.ubp.plugin.service;

import com.garletia.agent.ubp.plugin.service.configuration.EnvironmentSettings;

import java.util.function.Supplier;

/**
 * Default enablement rule for the UBP container service.
 */
public class DefaultMetricIngestionConfigurableAgentServiceEnablementResolver
    implements MetricIngestionConfigurableAgentServiceEnablementResolver {

  public final Supplier<Boolean> isHybridResolver;

  public DefaultMetricIngestionConfigurableAgentServiceEnablementResolver() {
    // Without an argument, hybrid mode is read from EnvironmentSettings each time componentEnabled
    // is called.
    this(() -> EnvironmentSettings.isHybrid());
  }

  public DefaultMetricIngestionConfigurableAgentServiceEnablementResolver(Supplier<Boolean> isHybridResolver) {
    this.isHybridResolver = isHybridResolver;
  }

  /**
   * The component is enabled if the agent service is enabled, the agent is running under hybrid runtime
   * and a metric ingestion endpoint is configured.
   *
   * @return true if the component is enabled
   */
  @Override
  public boolean componentEnabled(MetricIngestion metricIngestion, Supplier<Boolean> configurableAgentService) {
    // Short-circuits left to right. The hybrid check and the ingestion configuration are consulted
    // only if the agent service flag is true.
    return configurableAgentService.get() && isHybridResolver.get() && hasConfigurationForMetricIngestion(metricIngestion);
  }

  private static boolean hasConfigurationForMetricIngestion(MetricIngestion metricIngestion) {
    // A null configuration or a null endpoint means disabled.
    return metricIngestion != null && metricIngestion.getEndpoint() != null;
  }
}
