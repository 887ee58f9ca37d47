/*
 * Opens the script-evaluation popup dialog from a debugger toolbar or menu. The action starts
 * disabled and listens on the shared event bus: a MULE_MESSAGE_ARRIVED event enables it, and a
 * RESUMED or DISCONNECTED event disables it again. Its tooltip names the key binding for the
 * open-evaluate-popup command. The tooltip is built once in the constructor and rebuilt whenever
 * the workbench's active bindings change, so the shortcut shown follows the user's key settings.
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
import org.mule.tooling.ui.contribution.debugger.view.impl.ScriptEvaluatePopupDialog;
import org.mule.tooling.utils.eventbus.EventBus;

public class OpenScriptEvaluatePopupAction extends Action {

    private EventBus eventBus;

    public OpenScriptEvaluatePopupAction(EventBus eventBus) {
        this.eventBus = eventBus;
        setImageDescriptor(DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/expression.png"));
        // The binding service is looked up once and captured by the listener below, so tooltip
        // refreshes reuse the same instance.
        IBindingService bindingService = ((IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class));
        setTooltip(bindingService);
        setText("Evaluate");
        // Nothing can be evaluated until a message has arrived, so the action starts off until the
        // first MULE_MESSAGE_ARRIVED event.
        setEnabled(false);

        // Only changes to active bindings trigger a rebuild; other binding-manager events leave
        // the tooltip as it is.
        bindingService.addBindingManagerListener(event -> {
            if (event.isActiveBindingsChanged())
                setTooltip(bindingService);
        });

        // exceptionThrown is not checked, so a message that arrives with an exception enables the
        // action too.
        this.eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, (INewMuleMessageArrivedHandler) (muleMessageInfo, exceptionThrown) -> setEnabled(true));
        this.eventBus.registerListener(DebuggerEventTypes.RESUMED, (IDebuggerResumedHandler) () -> {
            setEnabled(false);
        });
        this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler) () -> {
            setEnabled(false);
        });
    }

    private void setTooltip(IBindingService bindingService) {
        // A null result means no active binding. The text then stays "Evaluate DataWeave
        // Expression"; with a binding formatted as K it becomes "Evaluate DataWeave Expression
        // (K)".
        String keyBinding = bindingService.getBestActiveBindingFormattedFor("org.mule.tooling.debugger.commands.openevaluatepopup");
        StringBuilder stringBuilder = new StringBuilder("Evaluate DataWeave Expression");
        if (keyBinding != null) {
            stringBuilder.append(" (" + keyBinding + ")");
        }
        setToolTipText(stringBuilder.toString());
    }

    public void run() {
        // The dialog comes from the static getInstance accessor rather than being built here, and
        // each run opens what that accessor returns.
        ScriptEvaluatePopupDialog scriptEvaluatePopupDialog = ScriptEvaluatePopupDialog.getInstance();
        scriptEvaluatePopupDialog.open();
    }
}
