/*
 * No-op implementation of every IMuleRuntimeEventListener callback. A subclass then overrides only
 * the events it handles.
 */
package org.mule.tooling.runtime.events;

public class MuleRuntimeEventAdapter implements IMuleRuntimeEventListener {

    /**
     * Each method body is empty, so any event a subclass leaves alone is silently ignored.
     */
    @Override
    public void onAppStarted(String serverId, String appName, String domain) {
    }

    @Override
    public void onAppStopped(String serverId, String appName, String domain) {
    }

    @Override
    public void onAppDeployed(String serverId, String appName, String domain) {
    }

    @Override
    public void onAppUndeployed(String serverId, String appName, String domain) {
    }

    @Override
    public void onServerPoweredUp(String serverId) {
    }

    @Override
    public void onServerShutdown(String serverId) {
    }

    /**
     * Deployment failures are ignored too unless a subclass overrides this.
     */
    @Override
    public void onAppDeploymentFailed(String serverId, String appName, String domain) {
    }
}
