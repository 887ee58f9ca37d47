/*
 * Event-bus callback whose onDisconnected is called by DisconnectedEvent's dispatch.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerDisconnectedHandler extends IEventHandler {

	void onDisconnected();
	
}
