/*
 * Event type keys, one per handler interface. Each generic parameter fixes which handler interface
 * that type's events dispatch to.
 */
package org.mule.tooling.runtime.events;

import org.mule.tooling.utils.eventbus.EventType;

public class MuleRuntimeEventTypes {

    /**
     * Each id string equals its constant's name.
     */
    public static final EventType<IMuleRuntimeEventListener> ON_MULE_RUNTIME_EVENT = EventType.id("ON_MULE_RUNTIME_EVENT");
    public static final EventType<IMuleProjectsLaunchListener> ON_MULE_PROJECT_LAUNCH = EventType.id("ON_MULE_PROJECT_LAUNCH");
    public static final EventType<IRuntimeActionRunningListener> ON_RUNTIME_ACTION_RUNNING = EventType.id("ON_RUNTIME_ACTION_RUNNING");
    public static final EventType<IHotDeployEventHandler> ON_MULE_PROJECT_REDEPLOYED = EventType.id("ON_MULE_PROJECT_REDEPLOYED");
}
