/*
 * Stateless event that binds the CONNECTED event type to IDebuggerConnectedHandler and, when
 * dispatched, calls the handler's onConnected.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ConnectedEvent implements IEvent<IDebuggerConnectedHandler> {

	public EventType<IDebuggerConnectedHandler> getAssociatedType() {
		return DebuggerEventTypes.CONNECTED;
	}

	@Override
	public void dispatch(IDebuggerConnectedHandler handler) {
		handler.onConnected();
	}

}
