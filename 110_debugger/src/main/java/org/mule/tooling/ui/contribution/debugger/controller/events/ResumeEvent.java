/*
 * Stateless event pairing the RESUMED event type with IDebuggerResumedHandler; dispatch calls the
 * handler's onDebuggerResume.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ResumeEvent implements IEvent<IDebuggerResumedHandler> {

	public EventType<IDebuggerResumedHandler> getAssociatedType() {
		return DebuggerEventTypes.RESUMED;
	}

	@Override
	public void dispatch(IDebuggerResumedHandler handler) {
		handler.onDebuggerResume();
	}
	
}
