/*
 * Toolbar action that asks the debugger client to step the current message on to the next
 * processor. Its enabled state is driven by the event bus: it turns on when a message arrives and
 * turns off on resume, on disconnect and as soon as it runs. Its tooltip follows the key binding
 * of the next-step command and is rebuilt whenever the active bindings change.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.bindings.BindingManagerEvent;
import org.eclipse.jface.bindings.IBindingManagerListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class NextStepAction extends Action {

    private final EventBus eventBus;

    /**
     * Starts disabled because there is nothing to step until a message arrives; every construction
     * registers a new set of bus and binding listeners.
     */
    public NextStepAction(final EventBus eventBus) {
        this.eventBus = eventBus;
        setImageDescriptor(DebuggerImages.IMG_NEXT_STEP);
        final IBindingService bindingService =
            (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        setTooltip(bindingService);
        setText("Next processor");
        setEnabled(false);
        // Re-reads the shortcut whenever active bindings change, so the tooltip never shows a
        // stale key.
        bindingService.addBindingManagerListener(new IBindingManagerListener() {

            public void bindingManagerChanged(final BindingManagerEvent event) {
                if (event.isActiveBindingsChanged()) {
                    setTooltip(bindingService);
                }
            }
        });
        // A message arriving means the flow is paused at a processor, so stepping becomes
        // possible.
        this.eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, new INewMuleMessageArrivedHandler() {
            @Override
            public void onMessageArrived(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown) {
                NextStepAction.this.setEnabled(true);
            }
        });
        // Once the debugger runs on or the connection drops, there is no paused message to step.
        this.eventBus.registerListener(DebuggerEventTypes.RESUMED, new IDebuggerResumedHandler() {
            @Override
            public void onDebuggerResume() {
                NextStepAction.this.setEnabled(false);
            }
        });
        this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, new IDebuggerDisconnectedHandler() {
            @Override
            public void onDisconnected() {
                NextStepAction.this.setEnabled(false);
            }
        });

    }

    @Override
    public void run() {
        // Disabled first so a second click cannot send another step before the next arriving
        // message enables it again.
        this.setEnabled(false);
        final IDebuggerClient debuggerClient = MuleDebuggerService.getDefault().getDebuggerClient();
        // Steps the message whose id the service tracks as current, i.e. the one that last
        // arrived.
        debuggerClient.nextStep(MuleDebuggerService.getDefault().getCurrentMuleMessageInfoId());
    }

    /**
     * For example, a binding formatted as "Ctrl+N" gives "Next processor (Ctrl+N)"; with no
     * binding the lookup returns null and the tooltip is just "Next processor".
     */
    private void setTooltip(final IBindingService bindingService) {
        final String keyBinding = bindingService
            .getBestActiveBindingFormattedFor("org.mule.tooling.debugger.commands.nextstep");
        final StringBuilder stringBuilder = new StringBuilder("Next processor");
        if (keyBinding != null) {
            stringBuilder.append(" (" + keyBinding + ")");
        }
        setToolTipText(stringBuilder.toString());
    }

}
