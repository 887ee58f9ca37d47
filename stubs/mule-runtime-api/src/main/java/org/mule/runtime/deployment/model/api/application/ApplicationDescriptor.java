// Stand-in for outside code: org.mule.runtime.deployment.model.api.application.ApplicationDescriptor, with the members its callers use.
package org.mule.runtime.deployment.model.api.application;

import java.util.List;

/** What describes an application: here, its configuration files, relative to its class path. */
public class ApplicationDescriptor {

  private final String name;
  private final List<String> configResources;

  public ApplicationDescriptor(String name, List<String> configResources) {
    this.name = name;
    this.configResources = configResources;
  }

  public String getName() {
    return name;
  }

  public List<String> getConfigResources() {
    return configResources;
  }
}
