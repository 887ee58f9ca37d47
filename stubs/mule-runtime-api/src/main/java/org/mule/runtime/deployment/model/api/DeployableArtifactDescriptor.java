// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api;

import java.util.Optional;
import java.util.Properties;

public class DeployableArtifactDescriptor {

  private final String name;
  private final Properties deploymentProperties;

  public DeployableArtifactDescriptor(String name, Properties deploymentProperties) {
    this.name = name;
    this.deploymentProperties = deploymentProperties;
  }

  public String getName() {
    return name;
  }

  public Optional<Properties> getDeploymentProperties() {
    return Optional.ofNullable(deploymentProperties);
  }
}
