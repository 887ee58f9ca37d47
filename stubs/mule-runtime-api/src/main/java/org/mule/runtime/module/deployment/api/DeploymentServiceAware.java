// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.deployment.api;

public interface DeploymentServiceAware {

  void setDeploymentService(DeploymentService deploymentService);
}
