/*
 * Stateless event tying the LAUNCHED event type to IDebuggerLaunchedHandler; dispatching it calls
 * onDebuggerLaunched on the handler.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class LaunchedDebuggerEvent implements IEvent<IDebuggerLaunchedHandler> {

	public EventType<IDebuggerLaunchedHandler> getAssociatedType() {
		return DebuggerEventTypes.LAUNCHED;
	}

	@Override
	public void dispatch(IDebuggerLaunchedHandler handler) {
		handler.onDebuggerLaunched();		
	}

}
