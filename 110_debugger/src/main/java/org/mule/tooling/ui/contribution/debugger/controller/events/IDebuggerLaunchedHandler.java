/*
 * Event-bus callback called by LaunchedDebuggerEvent's dispatch, taking no arguments.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerLaunchedHandler extends IEventHandler {

	void onDebuggerLaunched();
	
}
