package com.garletia.connector.workday.extension.internal.config;

/**
 * What operations, sources and providers read from a Workday configuration.
 */
public interface WorkdayConfig {

  String getVersion();

  String getTimeZone();

  String getEncoding();
}
