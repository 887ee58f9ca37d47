/*
 * Holds the configured metric ingestion endpoint.
 */
package com.garletia.agent.ubp.plugin.service;

public class MetricIngestion {

  private final String endpoint;

  public MetricIngestion(String endpoint) {
    this.endpoint = endpoint;
  }

  public String getEndpoint() {
    return endpoint;
  }
}
