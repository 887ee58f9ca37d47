package com.garletia.mule.munit.recording.commons;

/**
 * The system properties that turn recording on in a runtime: whether it is enabled, the port its
 * server listens on, and the application whose processors are recorded.
 */
public enum RecordingSystemProperties {

  ENABLE("munit.recording.enable"), PORT("munit.recording.port"), APP("munit.recording.app");

  private final String propertyName;

  RecordingSystemProperties(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public String toString() {
    return propertyName;
  }
}
