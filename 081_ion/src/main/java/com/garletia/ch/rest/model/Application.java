package com.garletia.ch.rest.model;

import java.util.Map;

/**
 * An application of CloudHub, as the service reads and answers it: its domain (the application's name and host
 * name), description, worker count, Mule version and properties.
 */
public class Application {

  private String domain;
  private String description;
  private int workers;
  private String muleVersion;
  private Map<String, String> properties;
  private String status;

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getWorkers() {
    return workers;
  }

  public void setWorkers(int workers) {
    this.workers = workers;
  }

  public String getMuleVersion() {
    return muleVersion;
  }

  public void setMuleVersion(String muleVersion) {
    this.muleVersion = muleVersion;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public void setProperties(Map<String, String> properties) {
    this.properties = properties;
  }

  /** The state the service reports (for example STARTED); not sent on create. */
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
