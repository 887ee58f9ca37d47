// Stand-in for outside code: org.mule.tooling.client.api.datasense.ConfigResolutionScope, with the members its callers use.
package org.mule.tooling.client.api.datasense;

/** DataSense over the components that use a global configuration, named by its name. */
public class ConfigResolutionScope extends DataSenseResolutionScope {

  private final String configName;

  public ConfigResolutionScope(String configName) {
    this.configName = configName;
  }

  public String getConfigName() {
    return configName;
  }
}
