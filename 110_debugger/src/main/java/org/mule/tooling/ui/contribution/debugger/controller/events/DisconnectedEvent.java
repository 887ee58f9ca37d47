/*
 * Stateless event pairing the DISCONNECTED event type with IDebuggerDisconnectedHandler; dispatch
 * calls onDisconnected on the handler it is given.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class DisconnectedEvent implements IEvent<IDebuggerDisconnectedHandler> {

	/**
	 * The returned type has the same generic parameter as the handler that dispatch accepts.
	 */
	public EventType<IDebuggerDisconnectedHandler> getAssociatedType() {
		return DebuggerEventTypes.DISCONNECTED;
	}

	@Override
	public void dispatch(IDebuggerDisconnectedHandler handler) {
		handler.onDisconnected();
	}

}
