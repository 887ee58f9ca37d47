package com.garletia.agent.configuration;

/**
 * One application's entry of a configurable field whose level is {@link ConfigurationLevel#APPLICATION}.
 */
public abstract class ApplicationConfiguration {

  protected String applicationName;

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }
}
