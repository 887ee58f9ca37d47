package com.garletia.ch.rest.model;

import java.util.Map;

/**
 * What an update of an existing application changes: everything of the application but its domain, which names it.
 */
public class ApplicationUpdateInfo {

  private String description;
  private int workers;
  private String muleVersion;
  private Map<String, String> properties;

  public ApplicationUpdateInfo() {}

  public ApplicationUpdateInfo(Application application) {
    this.description = application.getDescription();
    this.workers = application.getWorkers();
    this.muleVersion = application.getMuleVersion();
    this.properties = application.getProperties();
  }

  public String getDescription() {
    return description;
  }

  public int getWorkers() {
    return workers;
  }

  public String getMuleVersion() {
    return muleVersion;
  }

  public Map<String, String> getProperties() {
    return properties;
  }
}
