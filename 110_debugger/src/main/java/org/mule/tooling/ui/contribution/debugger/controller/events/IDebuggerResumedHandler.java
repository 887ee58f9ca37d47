/*
 * Event-bus callback whose onDebuggerResume is called when ResumeEvent dispatches.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDebuggerResumedHandler extends IEventHandler {

	void onDebuggerResume();

}
