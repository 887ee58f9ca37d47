// Stand-in for outside code: org.mule.runtime.api.deployment.meta.MuleDeployableModel, with the members its callers use.
package org.mule.runtime.api.deployment.meta;

import java.util.Collections;
import java.util.Set;

/** What an application's or domain's mule-artifact.json declares: its name, the runtime it needs and its configuration files. */
public abstract class MuleDeployableModel {

  private String name;
  private String minMuleVersion;
  private Set<String> configs;

  public String getName() {
    return name;
  }

  public String getMinMuleVersion() {
    return minMuleVersion;
  }

  public Set<String> getConfigs() {
    return configs == null ? Collections.emptySet() : configs;
  }
}
