/*
 * Ends the current debug session through the default debugger service: the client is told to exit,
 * the debugging flag is cleared, and the launch is terminated. The action starts disabled, and its
 * constructor registers no listener to enable it.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class TerminateCurrentLaunchAction extends Action {

    public TerminateCurrentLaunchAction(EventBus eventBus) {
        setImageDescriptor(DebuggerImages.TERMINATE);
        setToolTipText("Terminate");
        setText("Terminate");
        setEnabled(false);
    }

    public void run() {
        MuleDebuggerService debuggerService = MuleDebuggerService.getDefault();
        // The client is asked to exit before the launch is terminated.
        debuggerService.getDebuggerClient().exit();
        debuggerService.setDebugging(false);
        debuggerService.terminateCurrentLaunch();
    }
}
