/*
 * Command that comments or uncomments a node in the active flow editor's source.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class ToggleCommentCommand extends TransactionalSimpleCommand {

    private MessageFlowNode messageFlowNode;

    public ToggleCommentCommand(IMessageFlowEntity entity) {
        // Only MessageFlowNode entities are accepted; any other entity type throws
        // ClassCastException.
        this.messageFlowNode = (MessageFlowNode) entity;
    }

    public void execute() {
        doToggleComment();
    }

    /**
     * Undo repeats the toggle, because toggling a second time restores the previous state.
     */
    public void undo() {
        doToggleComment();
    }

    private void doToggleComment() {
        // Listeners are notified before the editor changes the node's element.
        MessageFlowUtils.firePreToggleCommentEvent(messageFlowNode);
        MessageFlowUtils.getFlowEditorFromActivePage().toggleComment(messageFlowNode.getElement().getLocation(),
                                                                     messageFlowNode.getDisplayName());
    }
}
