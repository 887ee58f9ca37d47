/*
 * Deploys the application at a URL through a runtime tooling service and returns a
 * DeployableApplication.
 */
package org.mule.tooling.client.internal;

import java.net.URL;

import org.mule.tooling.agent.RuntimeToolingService;

public interface ApplicationDeployer {

  DeployableApplication deploy(URL applicationUrl, RuntimeToolingService runtimeToolingService);

}
