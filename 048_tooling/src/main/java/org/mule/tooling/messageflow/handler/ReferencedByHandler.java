/*
 * Opens a popup that lists what references the selected flow or subflow. execute reads the active
 * flow editor's selection. If the first element's entity is a flow or subflow, it passes that
 * entity's name and the active shell to FlowReferencedByPopupDialog and opens the dialog. Any
 * other selection, or an empty one, does nothing.
 */
package org.mule.tooling.messageflow.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CollapsibleContainerEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.referenced.FlowReferencedByPopupDialog;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class ReferencedByHandler extends AbstractHandler implements IHandler {

    public ReferencedByHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        final IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
        if (!selection.isEmpty()) {
            // The first element is cast to EntityEditPart for the check and then to
            // CollapsibleContainerEditPart for the name. Flow and subflow parts must therefore be
            // collapsible container edit parts.
            if (ModelUtils.isFlowOrSubflow(((EntityEditPart) selection.getFirstElement()).getEntity())) {
                FlowReferencedByPopupDialog flowReferencedByPopupDialog = new FlowReferencedByPopupDialog(((CollapsibleContainerEditPart) selection.getFirstElement()).getEntity()
                        .getName(), Display.getDefault().getActiveShell());
                flowReferencedByPopupDialog.open();
            }
        }
        return null;
    }
}
