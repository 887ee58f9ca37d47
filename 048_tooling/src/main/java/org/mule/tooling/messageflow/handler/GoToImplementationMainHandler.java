/*
 * Handles the go-to-implementation command for the active message flow editor. It takes the first
 * selected edit part, and when its entity is a MessageFlowNode whose type has a handler registered
 * in GoToImplementationHandlerManager, it hands the node to that manager. In every other case,
 * including an empty selection, it does nothing and returns null.
 */
package org.mule.tooling.messageflow.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.GoToImplementationHandlerManager;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class GoToImplementationMainHandler extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        // Expects an active flow editor with a structured selection. When several elements are
        // selected, only the first one counts.
        IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
        if (!selection.isEmpty()) {
            Object firstElement = selection.getFirstElement();
            if (firstElement instanceof EntityEditPart<?>) {
                @SuppressWarnings("rawtypes")
                EntityEditPart editPart = (EntityEditPart<? extends MessageFlowEntity>) firstElement;
                MessageFlowEntity entity = (MessageFlowEntity) editPart.getEntity();

                if (entity instanceof MessageFlowNode) {
                    GoToImplementationHandlerManager handlerManager = GoToImplementationHandlerManager.INSTANCE;
                    MessageFlowNode messageFlowNode = (MessageFlowNode) entity;
                    // Node types with no registered handler are ignored. Otherwise the manager's
                    // return value becomes the command's result.
                    if (handlerManager.hasHandler(messageFlowNode.getType())) {
                        return handlerManager.execute(messageFlowNode);
                    }
                }
            }
        }

        return null;
    }

}
