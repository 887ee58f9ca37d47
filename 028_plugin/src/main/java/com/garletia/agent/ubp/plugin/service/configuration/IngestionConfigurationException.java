/*
 * Unchecked error for ingestion settings, built from either a message or a cause.
 */
package com.garletia.agent.ubp.plugin.service.configuration;

public class IngestionConfigurationException extends RuntimeException {

  public IngestionConfigurationException(Exception e) {
    super(e);
  }

  public IngestionConfigurationException(String reason) {
    super(reason);
  }
}
