/*
 * Base for commands that move a message-flow entity within a container of movable entities;
 * subclasses supply the actual move in doExecute. The constructor records the entity's path in the
 * open editors before anything moves, so the move event can report where the entity came from. The
 * target index comes from setAfterMessageFlowEntity, and the previous index and inbound flag are
 * stored through their setters. After doExecute, execute publishes a moved event on the core event
 * bus with the project, the active page's configuration, the entity and that old path.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.MessageFlowEntityMoved;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.utils.eventbus.IEvent;

public abstract class MoveEntityCommand extends TransactionalSimpleCommand {
    private ContainerOfMovableEntities container;
    private IMessageFlowEntity messageFlowEntity;
    /**
     * Index in the container that the entity moves to, derived from the entity it is placed after.
     */
    private int index;
    /**
     * Position before the move; isInbound reads it, so a subclass must set it before asking.
     */
    private int oldIndex;
    private MulePath oldPath;
    private IMessageFlowEntity afterMessageFlowEntity;
    private boolean wasInbound;

    public MoveEntityCommand(ContainerOfMovableEntities containerOfMovableEntities, IMessageFlowEntity messageFlowEntity) {
        this.container = containerOfMovableEntities;
        this.messageFlowEntity = messageFlowEntity;
        // When the entity is not found in any open editor, oldPath stays null and the moved event
        // carries a null old path.
        MessageFlowEntityRef oldMulePath = MessageFlowUtils.findMulePathForEntityInOpenEditors(messageFlowEntity);
        if (oldMulePath != null) {
            setOldPath(oldMulePath.getMulePath());
        }
    }

    /**
     * Leaves the container and entity unset, so setContainer must be called before
     * setAfterMessageFlowEntity, which dereferences the container.
     */
    public MoveEntityCommand() {
        super();
    }

    @Override
    public boolean canExecute() {
        // Blocked when the entity the move is placed after may only appear as the first element.
        boolean isFirstElementOnly = MessageFlowUtils.isFirstElementOnly(getAfterMessageFlowEntity());

        return !isFirstElementOnly;
    }

    public void setAfterMessageFlowEntity(IMessageFlowEntity afterMessageFlowEntity) {
        this.afterMessageFlowEntity = afterMessageFlowEntity;
        // With no anchor, the index of the container's current last entity is used, so the move
        // targets the end.
        if (afterMessageFlowEntity != null)
            index = container.findEntityIndex(afterMessageFlowEntity);
        else
            index = container.findEntityIndex(container.getLastEntity());
    }

    protected synchronized void setWasInbound(boolean wasInbound) {
        this.wasInbound = wasInbound;
    }

    public synchronized boolean wasInbound() {
        return wasInbound;
    }

    protected synchronized boolean isInbound() {
        // True only when the entity started at position 0 and is an endpoint set to INBOUND, for
        // example an inbound endpoint leading a flow.
        if (oldIndex == 0) {
            if ((messageFlowEntity instanceof EndpointNode)
                    && ((EndpointNode) messageFlowEntity).getDirection() == EndpointDirection.INBOUND) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized void setIndex(int index) {
        this.index = index;
    }

    public synchronized int getOldIndex() {
        return oldIndex;
    }

    public synchronized void setOldIndex(int oldIndex) {
        this.oldIndex = oldIndex;
    }

    public synchronized ContainerOfMovableEntities getContainer() {
        return container;
    }

    public synchronized IMessageFlowEntity getMessageFlowEntity() {
        return messageFlowEntity;
    }

    public synchronized IMessageFlowEntity getAfterMessageFlowEntity() {
        return afterMessageFlowEntity;
    }

    public synchronized void setMessageFlowEntity(IMessageFlowEntity messageFlowEntity) {
        this.messageFlowEntity = messageFlowEntity;
    }

    public synchronized void setContainer(ContainerOfMovableEntities container) {
        this.container = container;
    }

    /**
     * Requires the entity to be an EndpointNode whenever wasInbound is true, since the cast is
     * unconditional inside that branch.
     */
    public void comeBackToInbound() {
        if (wasInbound()) {
            EndpointNode endpointNode = (EndpointNode) getMessageFlowEntity();
            endpointNode.setDirection(EndpointDirection.INBOUND);
        }
    }

    @Override
    public void execute() {
        doExecute();
        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        MuleConfiguration muleConfig = MessageFlowUtils.getMuleConfigFromActivePage();
        // Fired only after doExecute, so listeners see the moved state together with the path
        // captured at construction.
        MuleCorePlugin.getEventBus().fireEvent(
                (IEvent) new MessageFlowEntityMoved(muleProject, muleConfig, getMessageFlowEntity(), getOldPath()));

    }

    protected abstract void doExecute();

    public MulePath getOldPath() {
        return oldPath;
    }

    public void setOldPath(MulePath oldPath) {
        this.oldPath = oldPath;
    }
}
