/*
 * Event-bus callback that NextStepExecutedEvent's dispatch calls, with no arguments.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerNextStepHandler extends IEventHandler {

	void onNextStep();

}
