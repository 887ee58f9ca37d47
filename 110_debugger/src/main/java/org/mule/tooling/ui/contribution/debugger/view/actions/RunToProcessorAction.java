/*
 * Lets the user run the paused message up to a chosen processor. The action starts disabled; a
 * MULE_MESSAGE_ARRIVED event on the shared bus enables it, and a RESUMED or DISCONNECTED event
 * disables it. Its tooltip carries the run-to-processor command's active key binding and is
 * refreshed when bindings change. Picking the target and calling the debugger are delegated to
 * RunToProcessorCommand.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class RunToProcessorAction extends Action {

    private final EventBus eventBus;

    public RunToProcessorAction(EventBus eventBus) {
        this.eventBus = eventBus;
        setImageDescriptor(DebuggerImages.IMG_RUNTOLINE);
        IBindingService bindingService = ((IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class));
        setTooltip(bindingService);
        setText("Run to processor");
        // Disabled until a message is paused, since there is no message to run forward before
        // then.
        setEnabled(false);

        bindingService.addBindingManagerListener(event -> {
            if (event.isActiveBindingsChanged())
                setTooltip(bindingService);
        });

        // Enabled regardless of exceptionThrown, matching the other debugger step actions.
        this.eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, (INewMuleMessageArrivedHandler) (muleMessageInfo, exceptionThrown) -> setEnabled(true));
        this.eventBus.registerListener(DebuggerEventTypes.RESUMED, (IDebuggerResumedHandler) () -> {
            setEnabled(false);
        });
        this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler) () -> {
            setEnabled(false);
        });
    }

    private void setTooltip(IBindingService bindingService) {
        // Without an active binding (null), the tooltip is just "Run to processor"; with binding K
        // it becomes "Run to processor (K)".
        String keyBinding = bindingService.getBestActiveBindingFormattedFor("org.mule.tooling.debugger.commands.runtoprocessor");
        StringBuilder stringBuilder = new StringBuilder("Run to processor");
        if (keyBinding != null) {
            stringBuilder.append(" (" + keyBinding + ")");
        }
        setToolTipText(stringBuilder.toString());
    }

    public void run() {
        // A new command is created for each click and executed directly rather than through a
        // command stack, so it keeps no state between runs.
        new RunToProcessorCommand().execute();
    }

}
