/*
 * Listener for runtime started and stopped events, as dispatched by RuntimeStateChanged.
 */
package org.mule.tooling.runtime;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface RuntimeStateChangedHandler extends IEventHandler {

    public abstract void onRuntimeStarted();

    public abstract void onRuntimeStopped();
}
