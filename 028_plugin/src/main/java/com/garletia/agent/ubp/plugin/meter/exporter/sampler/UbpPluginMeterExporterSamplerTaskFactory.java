package com.garletia.agent.ubp.plugin.meter.exporter.sampler;

import com.garletia.agent.ubp.meter.exporter.UbpPluginMeterExporterConfiguration;
import com.garletia.agent.ubp.plugin.deployment.listener.registry.BaseCollectorRegistry;
import com.garletia.agent.ubp.plugin.meter.exporter.ingestion.client.IngestionClientTelemetryReporterFactory;

import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.sampler.PricingSamplerTask;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskFactory;

/**
 * Gives each collector a sampler task that exports through the ingestion client, and hands the task to
 * the collector registry's sampler manager under the registry's sampler name.
 */
public class UbpPluginMeterExporterSamplerTaskFactory implements PricingSamplerTaskFactory {

  @Override
  public PricingSamplerTask create(CollectorRegistry collectorRegistry) {
    UbpPluginMeterExporterConfiguration configuration = new UbpPluginMeterExporterConfiguration();
    configuration.setContextParameters(collectorRegistry);
    PricingSamplerTask task = new UbpPluginMeterExporterSamplerTask(
        IngestionClientTelemetryReporterFactory.getTelemetryReporter(configuration), collectorRegistry);
    ((BaseCollectorRegistry) collectorRegistry).getPricingSamplerManager()
        .addPricingSampler((String) collectorRegistry.get("sampler_name"), task);
    return task;
  }
}
