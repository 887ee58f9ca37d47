/*
 * Stateless event that pairs MUTE_BREAKPOINTS with IDebuggerMuteBreakpoints and calls
 * onMuteBreakpoints on the handler it is dispatched to.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuteBreakpointsEvent implements IEvent<IDebuggerMuteBreakpoints> {

	/**
	 * The event type and the handler share the same generic parameter.
	 */
	public EventType<IDebuggerMuteBreakpoints> getAssociatedType() {
		return DebuggerEventTypes.MUTE_BREAKPOINTS;
	}

	@Override
	public void dispatch(IDebuggerMuteBreakpoints handler) {
		handler.onMuteBreakpoints();
	}

}
