/*
 * Stateless event linking the NEXT_STEP event type to IDebuggerNextStepHandler; dispatch calls the
 * handler's onNextStep with no arguments.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class NextStepExecutedEvent implements IEvent<IDebuggerNextStepHandler> {

	/**
	 * Every instance reports the type held in DebuggerEventTypes.NEXT_STEP.
	 */
	public EventType<IDebuggerNextStepHandler> getAssociatedType() {
		return DebuggerEventTypes.NEXT_STEP;
	}

	@Override
	public void dispatch(IDebuggerNextStepHandler handler) {
		handler.onNextStep();
	}

}
