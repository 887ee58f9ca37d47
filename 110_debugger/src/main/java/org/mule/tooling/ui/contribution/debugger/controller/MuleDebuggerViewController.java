/*
 * Keeps the debugger editor's connected and resumed flags in step with bus events and shows remote
 * errors. bind first marks the editor disconnected, then registers one handler for each event
 * type. Each handler runs its work with syncExec, so the posting thread waits until the UI update
 * has finished. A new message arrival sets the resumed flag to false.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerExceptionHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.view.IMuleDebuggerEditor;
import org.mule.tooling.utils.eventbus.EventBus;

public class MuleDebuggerViewController  {

    private IMuleDebuggerEditor editor;
    private EventBus eventBus;

    public MuleDebuggerViewController(IMuleDebuggerEditor editor, EventBus eventBus) {
        this.editor = editor;
        this.eventBus = eventBus;
        bind();
    }

    protected void bind() {
        // The editor starts disconnected until a CONNECTED event arrives.
        editor.setDebuggerConnected(false);

        eventBus.registerListener(DebuggerEventTypes.CONNECTED, (IDebuggerConnectedHandler) () -> Display.getDefault().syncExec(() -> editor.setDebuggerConnected(true)));
        eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler) () -> Display.getDefault().syncExec(() -> editor.setDebuggerConnected(false)));
        eventBus.registerListener(DebuggerEventTypes.RESUMED, (IDebuggerResumedHandler) () -> Display.getDefault().syncExec(() -> editor.setDebuggerResumed(true)));
        // The lambda runs on the UI thread, so Display.getCurrent() returns the display there. The
        // dialog shows the exception message under the title "Remote Error".
        eventBus.registerListener(DebuggerEventTypes.EXCEPTION, (IDebuggerExceptionHandler) (exception) ->
                Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getCurrent().getActiveShell(), "Remote Error", exception.getMessage())));
        // The message and exception arguments are ignored; arrival only clears the resumed flag.
        eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, (INewMuleMessageArrivedHandler) (muleMessageInfo, exceptionThrown) -> Display.getDefault().syncExec(() -> {
            editor.setDebuggerResumed(false);
        }));
    }
}
