/*
 * Visitor that turns any visited entity into a ToggleCommentCommand for the caller to collect
 * afterwards.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;

public class ToggleCommentVisitor extends MessageFlowEntityVisitorAdapter {
    private ToggleCommentCommand command;

    /**
     * Clears the field, so each command is handed out once. It returns null if nothing was visited
     * since the last call.
     */
    public ToggleCommentCommand consumeGeneratedCommand() {
        ToggleCommentCommand result = command;
        this.command = null;
        return result;
    }

    public void defaultVisit(IMessageFlowEntity entity) {
        // A later visit replaces an earlier command that was not consumed.
        this.command = new ToggleCommentCommand(entity);
    }

}
