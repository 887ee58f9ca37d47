/*
 * Event-bus callback whose only method takes a RemoteDebugException, so handlers receive the
 * exception object itself.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.exception.RemoteDebugException;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerExceptionHandler extends IEventHandler {

	void onException(RemoteDebugException exception);
	
}
