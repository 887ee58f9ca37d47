/*
 * Event-bus callback that RunToProcessorExecutedEvent's dispatch calls, with no arguments.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerRunToProcessorHandler extends IEventHandler {

	void onRunToProcessor();

}
