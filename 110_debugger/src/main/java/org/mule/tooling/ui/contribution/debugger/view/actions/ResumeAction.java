/*
 * Tells the debugger client to continue the currently paused message. The action is enabled only
 * between a MULE_MESSAGE_ARRIVED event and the next RESUMED or DISCONNECTED event on the shared
 * bus. Its tooltip shows the resume command's active key binding and is refreshed whenever the
 * workbench's active bindings change. Each click records a RESUME analytics event before the
 * client call is made.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class ResumeAction extends Action {

    /**
     * Used only in the constructor to register the three state listeners.
     */
    private final EventBus eventBus;

    public ResumeAction(EventBus eventBus) {
        this.eventBus = eventBus;
        setImageDescriptor(DebuggerImages.IMG_RESUME);
        IBindingService bindingService = ((IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class));
        setTooltip(bindingService);
        setText("Resume");
        // There is nothing to resume until a message arrives, so the action starts disabled.
        setEnabled(false);

        // Rebuilds the tooltip only when the set of active bindings changes.
        bindingService.addBindingManagerListener(event -> {
            if (event.isActiveBindingsChanged())
                setTooltip(bindingService);
        });

        this.eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, (INewMuleMessageArrivedHandler) (muleMessageInfo, exceptionThrown) -> setEnabled(true));
        this.eventBus.registerListener(DebuggerEventTypes.RESUMED, (IDebuggerResumedHandler) () -> {
            setEnabled(false);
        });
        this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler) () -> {
            setEnabled(false);
        });
    }

    private void setTooltip(IBindingService bindingService) {
        // A null result leaves the plain text "Resume". With a binding formatted as K, the text
        // reads "Resume (K)".
        String keyBinding = bindingService.getBestActiveBindingFormattedFor("org.mule.tooling.debugger.commands.resume");
        StringBuilder stringBuilder = new StringBuilder("Resume");
        if (keyBinding != null) {
            stringBuilder.append(" (" + keyBinding + ")");
        }
        setToolTipText(stringBuilder.toString());
    }

    public void run() {
        // Tracking comes first, so the event is recorded even if the resume call below throws.
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.RESUME)
                .addMetadata("from", "menu")
                .track();
        MuleDebuggerService service = MuleDebuggerService.getDefault();
        // The message id is read from the service at click time, so the resume applies to whatever
        // message the service currently holds.
        service.getDebuggerClient().resume(service.getCurrentMuleMessageInfoId());
    }
}
