/*
 * Listener for runtime lifecycle callbacks, tied to ON_MULE_RUNTIME_EVENT. Server events pass only
 * a server id. Application events also pass the app name and domain.
 */
package org.mule.tooling.runtime.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleRuntimeEventListener extends IEventHandler {

	void onAppStarted(String serverId, String appName, String domain);

	void onAppStopped(String serverId, String appName, String domain);

	void onAppDeployed(String serverId, String appName, String domain);

	void onAppUndeployed(String serverId, String appName, String domain);

	void onServerPoweredUp(String serverId);

	void onServerShutdown(String serverId);

	void onAppDeploymentFailed(String serverId, String appName, String domain);
}
