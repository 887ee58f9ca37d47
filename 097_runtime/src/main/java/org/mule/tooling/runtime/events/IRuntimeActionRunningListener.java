/*
 * Handler tied to ON_RUNTIME_ACTION_RUNNING that receives a server id.
 */
package org.mule.tooling.runtime.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IRuntimeActionRunningListener extends IEventHandler {

    public void runtimeViewActionRunning(String serverId);
}
