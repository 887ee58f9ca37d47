/*
 * Event-bus callback declaring a single no-argument onError notification method.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerErrorHandler extends IEventHandler {

	void onError();

}
