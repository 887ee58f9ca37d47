/*
 * Variant of the move command that inserts a copy of a node instead of the node itself. The stored
 * visitor produces the clone, which replaces the command's entity, is added to the container and
 * is announced as created. undo removes that clone.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;

/**
 * Clones the node{@link MessageFlowNode} and adds it to the container{@link ContainerOfMovableEntities}
 */
public class CloneEntityCommand extends MoveEntityCommand {

    private CloneEntityVisitor cloneEntityVisitor;

    public CloneEntityCommand() {
        super();
    }

    public CloneEntityCommand(ContainerOfMovableEntities container, IMessageFlowEntity messageFlowEntity, CloneEntityVisitor cloneEntityVisitor) {
        super(container, messageFlowEntity);
        this.cloneEntityVisitor = cloneEntityVisitor;
    }


    @Override
    public boolean canExecute() {
        // Cloning is offered only for message flow nodes, on top of the move command's own checks.
        if (super.canExecute() && getMessageFlowEntity() instanceof MessageFlowNode) {
            return true;
        } else {
            return false;
        }
    }
    
    
    
    @Override
    public void execute() {
        doExecute();
    }

    @Override
    protected void doExecute() {
        // When execution was interrupted nothing is cloned, and undo does nothing either.
        if(isInterruptedExecution()){
            return;
        }
        ((MessageFlowNode) getMessageFlowEntity()).accept(cloneEntityVisitor);
        // From here on the command's entity is the clone, so undo removes the clone and leaves the
        // original in place.
        setMessageFlowEntity(cloneEntityVisitor.retrieveClonedEntity());
        int targetIndex = getIndex();
        if (getAfterMessageFlowEntity() == null) {
            // When getAfterMessageFlowEntity is null, the clone goes one slot past the index: an
            // index of 2 puts it at 3.
            targetIndex++;
        }
        getContainer().addEntity(targetIndex, getMessageFlowEntity());
        MessageFlowUtils.fireCreatedEvent(getMessageFlowEntity());
    }

    @Override
    public void undo() {
        if(isInterruptedExecution()){
            return;
        }
        getContainer().removeEntity(getMessageFlowEntity(), true);
    }    
}
