// Stand-in for outside code: the telemetry ingestion client (only the members the parts call).
package com.garletia.ingestion.telemetry;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TelemetryReporterBuilder {

  private Properties properties = new Properties();
  private Map<String, Object> commonDataPointAttributes = new HashMap<>();

  public TelemetryReporterBuilder withProperties(Properties properties) {
    this.properties = properties;
    return this;
  }

  public TelemetryReporterBuilder withCommonDataPointAttributes(Map<String, Object> attributes) {
    this.commonDataPointAttributes = attributes;
    return this;
  }

  public TelemetryReporter build() {
    return new TelemetryReporter(properties, commonDataPointAttributes);
  }
}
