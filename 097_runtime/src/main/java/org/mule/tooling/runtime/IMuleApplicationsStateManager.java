/*
 * Contract for a per-server tracker of deployed applications and domains: a start and stop
 * lifecycle, plus lookups by name.
 */
package org.mule.tooling.runtime;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.runtime.service.ApplicationInfo;
import org.mule.tooling.runtime.service.DomainInfo;

public interface IMuleApplicationsStateManager {

    public abstract void start();

    public abstract void stop();

    public abstract boolean isServerRunning();

    /**
     * Both implementations here return null when the name is unknown.
     */
    public abstract ApplicationInfo getApplicationInfo(String name);

    public abstract IServerDefinition getServerDefinition();

    public abstract DomainInfo getDomainInfo(String name);

}
