// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.deployment.api;

import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.config.custom.CustomizationService;

public interface DeploymentListener {

  default void onDeploymentStart(String artifactName) {}

  default void onDeploymentSuccess(String artifactName) {}

  default void onDeploymentFailure(String artifactName, Throwable cause) {}

  default void onUndeploymentStart(String artifactName) {}

  default void onUndeploymentSuccess(String artifactName) {}

  default void onUndeploymentFailure(String artifactName, Throwable cause) {}

  default void onArtifactCreated(String artifactName, CustomizationService customizationService) {}

  default void onArtifactInitialised(String artifactName, Registry registry) {}
}
