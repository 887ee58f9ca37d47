/*
 * Event-bus callback that MuteBreakpointsEvent's dispatch invokes through onMuteBreakpoints.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerMuteBreakpoints extends IEventHandler {

	void onMuteBreakpoints();
	
}
