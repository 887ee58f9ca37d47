/*
 * Base for commands that wrap selected diagram entities in a new wrapper built from a node
 * definition. It holds the wrapper's definition, the selected entity edit parts and the owning
 * editor. Callers or subclasses fill these through setters, and the edit part list must be set
 * before canExecute runs because canExecute iterates it. A helper lets subclasses test whether a
 * selection holds only inbound endpoints.
 */
package org.mule.tooling.messageflow.command;

import java.util.List;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

/**
 * Extracts functionality that applies for every kind of wrap entities inside a container,
 * be it a compartment or a container.
 *
 * @param <T> the concrete kind of {@link NodeDefinition}
 */
public class AbstractWrapEntityInCommand<T extends NodeDefinition> extends TransactionalSimpleCommand {

    /**
     * Definition of the wrapper to be created; each selected node's own definition is asked
     * whether it accepts this one.
     */
    private T nodeDefinition;
    private List<EntityEditPart<?>> entityEditParts;
    private MessageFlowEditor owner;

    /**
     * 
     * @param nodeDefinition- the wrapper's definition.
     */
    public AbstractWrapEntityInCommand(T nodeDefinition) {
        setNodeDefinition(nodeDefinition);
    }

    public void setNodeDefinition(T nodeDefinition) {
        this.nodeDefinition = nodeDefinition;
    }

    public T getNodeDefinition() {
        return nodeDefinition;
    }

    /**
     * Returns true only when every edit part's decorated entity is an endpoint node with INBOUND
     * direction. It returns false at the first entity that is not an endpoint or has another
     * direction, and an empty list gives true.
     */
    protected boolean allEditPartsAreInboundEndpoints(List<EntityEditPart<?>> entityEditParts) {

        for (EntityEditPart<?> entityEditPart : entityEditParts) {
            EntityDecorator<MessageFlowEntity> entityDecorator = (EntityDecorator<MessageFlowEntity>) entityEditPart.getModel();
            MessageFlowEntity messageFlowEntity = (MessageFlowEntity) entityDecorator.getEntity();
            if (messageFlowEntity instanceof EndpointNode) {
                EndpointNode endpointNode = (EndpointNode) messageFlowEntity;
                if (endpointNode.getDirection() != EndpointDirection.INBOUND) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void setEntityEditParts(List<EntityEditPart<?>> entityEditParts) {
        this.entityEditParts = entityEditParts;
    }

    public List<EntityEditPart<?>> getEntityEditParts() {
        return entityEditParts;
    }

    public void setOwner(MessageFlowEditor owner) {
        this.owner = owner;
    }

    public MessageFlowEditor getOwner() {
        return owner;
    }

    @Override
    public boolean canExecute() {
        boolean isAccepted = true;
        // Folds results with &= so every qualifying node is checked. Entities that are not message
        // flow nodes, and comments, are skipped, so a selection made only of these, or an empty
        // one, is accepted.
        for (EntityEditPart<?> entityEditPart : getEntityEditParts()) {
            MessageFlowEntity entity = entityEditPart.getEntity();
            if ((entity instanceof MessageFlowNode) && !ModelUtils.isComment(entity))
              {
                MessageFlowNode messageFlowNode = (MessageFlowNode) entity;
                NodeDefinition definition = messageFlowNode.getDefinition();
                // The guest node's definition, not the wrapper's, decides whether the wrapper may
                // surround it, with definitions resolved through the module manager resolver.
                isAccepted &= definition.getAcceptedByFilter().accepts(getNodeDefinition(), ModuleManagerNodeDefinitionResolver.get());
            }
        }
        return isAccepted;
    }
}
