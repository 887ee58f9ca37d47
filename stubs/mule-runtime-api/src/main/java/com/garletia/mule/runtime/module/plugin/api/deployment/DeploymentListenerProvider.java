// Stand-in for outside code: a plug-in that wants the runtime's deployment events.
package com.garletia.mule.runtime.module.plugin.api.deployment;

import org.mule.runtime.module.deployment.api.DeploymentListener;

public interface DeploymentListenerProvider {

  DeploymentListener getDeploymentListener();
}
