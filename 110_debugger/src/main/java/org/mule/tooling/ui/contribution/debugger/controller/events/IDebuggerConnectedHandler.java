/*
 * Event-bus callback that ConnectedEvent's dispatch calls, with no arguments.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerConnectedHandler extends IEventHandler {

	void onConnected();
	
}
