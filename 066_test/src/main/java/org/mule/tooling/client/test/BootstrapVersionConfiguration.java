package org.mule.tooling.client.test;

/**
 * A tooling version and the runtime version it is tested against; the test runner makes one child run per
 * configuration.
 */
public class BootstrapVersionConfiguration {

  private final String toolingVersion;
  private final String muleVersion;

  public BootstrapVersionConfiguration(String toolingVersion, String muleVersion) {
    this.toolingVersion = toolingVersion;
    this.muleVersion = muleVersion;
  }

  public String getToolingVersion() {
    return toolingVersion;
  }

  public String getMuleVersion() {
    return muleVersion;
  }
}
