// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.api.configuration;

import org.mule.metrics.exporter.config.api.MeterExporterConfiguration;
import org.mule.ubp.meter.api.collector.CollectorRegistry;

public interface PricingMeterExporterConfiguration extends MeterExporterConfiguration {

  String getName();

  void setContextParameters(CollectorRegistry collectorRegistry);

  CollectorRegistry getContextParameters();
}
