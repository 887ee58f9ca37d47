/*
 * Toggles the comment state of the entity selected in the active flow editor. It returns without
 * acting when no flow editor is active, when nothing is selected, or when the selection is the
 * Mule configuration itself. Otherwise it fires a pre-toggle event for the entity and then asks
 * the editor to toggle the comment at the element's location, labelled with the node's display
 * name.
 */
package org.mule.tooling.messageflow.handler;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class ToggleCommentHandler extends AbstractHandler implements IHandler {

    public ToggleCommentHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        if (messageFlowEditor == null)
            return null;

        // The cast through the raw Optional gives the editor's result the edit part type that the
        // map chain below needs.
        Optional<EntityEditPart<? extends MessageFlowEntity>> selectedEditPart = (Optional<EntityEditPart<? extends MessageFlowEntity>>) (Optional) messageFlowEditor.getSelectedEntity();

        // orElse(false) lets an empty selection pass this check; the ifPresent calls below then do
        // nothing.
        if (selectedEditPart.map(editPart -> editPart.getEntity()).map(e -> ModelUtils.isMuleConfiguration(e)).orElse(false)) {
            return null;
        }

        // The pre-toggle event must fire before the toggle itself. The selection is re-read for
        // each step, and the cast below requires the selected entity to be a MessageFlowNode.
        messageFlowEditor.getSelectedEntity().ifPresent(p -> MessageFlowUtils.firePreToggleCommentEvent(p.getEntity()));
        messageFlowEditor.getSelectedEntity().ifPresent(p -> messageFlowEditor.toggleComment(p.getEntity().getElement().getLocation(),
                                                                                                        ((MessageFlowNode) p.getEntity()).getDisplayName()));
        return null;
    }
}
