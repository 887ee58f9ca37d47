// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.metrics.exporter.config.api;

public interface MeterExporterConfiguration {

  String getStringValue(String key);
}
