/*
 * Context action on a message flow node that opens a popup listing what references that node. It
 * applies only to flows, subflows and error handlers. Its label shows the active key binding of
 * the referenced-by command when one exists.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.messageflow.referenced.ErrorHandlerReferencedByPopupDialog;
import org.mule.tooling.messageflow.referenced.FlowReferencedByPopupDialog;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.MuleImages;

public class ReferencedByAction extends MessageFlowNodeAction
{
    /**
     * Command whose key binding, if any, is appended to the menu label.
     */
    private static final String REFERENCED_BY_COMMAND_ID = "org.mule.tooling.ui.referencedByCommand";
    public ReferencedByAction(IMuleProject project, MessageFlowNode node, IWorkbenchPart part) {
        super(project, node, part);
        // The label is built once, when the action is constructed, so it shows the binding that is
        // active at that moment.
        IBindingService keyBindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);      
        String keyBinding = keyBindingService.getBestActiveBindingFormattedFor(REFERENCED_BY_COMMAND_ID);
        StringBuilder stringBuilder = new StringBuilder("Referenced by");
        // With no active binding the label stays "Referenced by"; with a binding such as
        // "Ctrl+Shift+G" it becomes "Referenced by (Ctrl+Shift+G)".
        if (keyBinding != null)
        {
            stringBuilder.append(" (" + keyBinding + ")");
        }
        
        setText(stringBuilder.toString());
        setImageDescriptor(MuleImages.DESC_SEARCH_REF);
    }
    
    @Override
    protected boolean calculateEnabled() {
        // Nodes other than flows, subflows and error handlers disable the action.
        if (ModelUtils.isFlowOrSubflow(getNode()) || ModelUtils.isErrorHandler(getNode()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void run()
    {
        // Flows and subflows get the flow popup, and any other node gets the error-handler popup.
        // Under calculateEnabled that other node is an error handler. Both popups are keyed by the
        // node name and open on the active shell.
        final PopupDialog referencedByDialog = ModelUtils.isFlowOrSubflow(getNode())? new FlowReferencedByPopupDialog(
            getNode().getName(), Display.getCurrent().getActiveShell()) : new ErrorHandlerReferencedByPopupDialog(getNode().getName(), Display.getCurrent().getActiveShell());
        referencedByDialog.open();
    }
}
