/*
 * Stateless event linking the RUN_TO_PROCESSOR event type to IDebuggerRunToProcessorHandler;
 * dispatching it calls onRunToProcessor without arguments.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class RunToProcessorExecutedEvent implements IEvent<IDebuggerRunToProcessorHandler> {

	/**
	 * The type's generic parameter matches the handler that dispatch receives.
	 */
	public EventType<IDebuggerRunToProcessorHandler> getAssociatedType() {
		return DebuggerEventTypes.RUN_TO_PROCESSOR;
	}

	@Override
	public void dispatch(IDebuggerRunToProcessorHandler handler) {
		handler.onRunToProcessor();
	}
	
}
