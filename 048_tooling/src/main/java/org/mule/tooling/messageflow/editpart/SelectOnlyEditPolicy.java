/*
 * Builds the commands a compartment lane accepts when edit parts are dropped into it or cloned
 * into it. An add from another container becomes a reparent command. A clone becomes one clone
 * command per selected part, gathered in a transactional compound. For known node types, both
 * paths first pass canGenerateCommand, which needs an empty lane and a container type the node's
 * filter accepts. Move, create and insertion-reference lookups return null, so reordering and
 * palette drops yield no command here.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.CloneEntityCommand;
import org.mule.tooling.messageflow.command.MoveEntityCommand;
import org.mule.tooling.messageflow.command.ReparentEntityToANewContainerCommand;
import org.mule.tooling.messageflow.command.TransactionalCompoundCommand;
import org.mule.tooling.messageflow.figure.FigureColorRegistry;
import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.messageflow.util.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Layout edit policy that lets children be selected, reparented into an empty lane or cloned, but creates no move or
 * create commands.
 */
public class SelectOnlyEditPolicy extends OrderedLayoutEditPolicy {

    @Override
    protected EditPolicy createChildEditPolicy(EditPart child) {
        // Every child gets a selection policy drawn with the registry's "selection.border" colour.
        return new MuleSelectionEditPolicy(FigureColorRegistry.getDefault().get("selection.border"));
    }

    @Override
    protected Command createAddCommand(EditPart child, EditPart after) {
        // The model of the child's current parent, that is, the container the child is being
        // dragged out of.
        EntityDecorator<?> entityDecorator = (EntityDecorator<?>) child.getParent().getModel();
        // No command is built when the child already sits in this host's model, or when it is a
        // multi-source part or a flow or subflow part.
        if ((getHost().getModel() != entityDecorator) && !(child instanceof MultiSourceEditPart)
                && !MessageFlowUtils.isFlowOrSubflowEditPart(child)) {
            MessageFlowEntity messageFlowEntity = (MessageFlowEntity) ((EntityDecorator<?>) child.getModel()).getEntity();
            ContainerOfMovableEntities oldContainer = getOldContainer(child, entityDecorator, messageFlowEntity);
            // Unknown nodes skip the definition lookup and the lane gate, so they can be
            // reparented even into a lane that already holds entries.
            if (!(messageFlowEntity instanceof UnknownNode)) {
                NodeDefinition entityDefinition = MuleCorePlugin.getModuleManager().getDefinition(
                        ((MessageFlowNode) messageFlowEntity).getType());
                if (!canGenerateCommand(entityDefinition)) {
                    return null;
                }
            }
            ReparentEntityToANewContainerCommand cmd = new ReparentEntityToANewContainerCommand(
                    (ContainerOfMovableEntities) getHost().getModel(), messageFlowEntity, ((EntityEditPart<?>) getHost()).getMuleConfiguration());
            // The child's compartment, two levels above the child; when its own parent is a
            // splitter, the command is marked as a splitter move.
            EditPart compartmentEditPart = child.getParent().getParent();
            if (compartmentEditPart.getParent() != null && compartmentEditPart.getParent() instanceof SplitterEditPart) {
                cmd.setSplitter(true);
            }
            cmd.setRootEditPart(compartmentEditPart.getParent().getRoot());
            cmd.setOldCompartment(compartmentEditPart.getModel());
            // No predecessor is given, so the reparented entity gets no insertion reference.
            cmd.setAfterMessageFlowEntity(null);
            // The target compartment is the model of the host's parent, not the host lane itself.
            Object compartment = getHost().getParent().getModel();
            cmd.setCompartment(compartment);
            cmd.setOldContainer(oldContainer);
            return cmd;
        } else {
            return null;
        }
    }

    private Command createCloneCommand(EditPart child, EditPart addBefore) {
        MessageFlowEntity messageFlowEntity = (MessageFlowEntity) ((EntityDecorator<?>) child.getModel()).getEntity();
        // The part exclusions match the add path, but a clone into the lane the child already sits
        // in is not refused here.
        if (!(child instanceof MultiSourceEditPart) && !MessageFlowUtils.isFlowOrSubflowEditPart(child)) {
            if (!(messageFlowEntity instanceof UnknownNode)) {
                // Only IMessageFlowNode entities are gated by their definition; other known
                // entities are cloned unchecked.
                if (messageFlowEntity instanceof IMessageFlowNode) {
                    NodeDefinition entityDefinition = MuleCorePlugin.getModuleManager().getDefinition(
                            ((IMessageFlowNode) messageFlowEntity).getType());
                    if (!canGenerateCommand(entityDefinition)) {
                        return null;
                    }
                }
            }
            CloneEntityCommand cloneEntityCommand = new CloneEntityCommand(
                    (ContainerOfMovableEntities) getHost().getModel(), messageFlowEntity, new CloneEntityVisitor(
                            (ContainerOfMovableEntities) getHost().getModel(), ((EntityEditPart<?>) getHost()).getMuleConfiguration(),
                            MuleCorePlugin.getDesignContext().getMuleProject()));
            // Since getInsertionReference returns null in this class, getCloneCommand passes null
            // here and the clone gets no predecessor unless a subclass supplies a reference.
            if (addBefore != null) {
                MessageFlowEntity afterMessageFlowEntity = (MessageFlowEntity) ((EntityDecorator<?>) addBefore.getModel()).getEntity();
                cloneEntityCommand.setAfterMessageFlowEntity(afterMessageFlowEntity);
            } else {
                cloneEntityCommand.setAfterMessageFlowEntity(null);
            }
            return cloneEntityCommand;
        } else {
            return null;
        }
    }

    protected MessageFlowEntity getAfterMessageFlowEntity(MessageFlowEntity addBefore,
            ContainerOfMovableEntities compartmentLane) {
        // A null addBefore yields the lane's last entity; otherwise the entity just before
        // addBefore, which needs the container to be a CompartmentLaneDecorator.
        MessageFlowEntity addAfter = (MessageFlowEntity) (addBefore == null ? compartmentLane.getLastEntity()
                : ((CompartmentLaneDecorator) compartmentLane).getEntityBefore(addBefore));
        return addAfter;
    }

    /**
     * @see org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy#getCloneCommand(org.eclipse.gef.requests.ChangeBoundsRequest)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Command getCloneCommand(ChangeBoundsRequest request) {
        List<EditPart> editParts = request.getEditParts();
        TransactionalCompoundCommand command = new TransactionalCompoundCommand();
        for (int i = 0; i < editParts.size(); i++) {
            EditPart child = editParts.get(i);
            // A null result from createCloneCommand is ignored by GEF's CompoundCommand.add, so
            // refused parts simply drop out of the compound.
            command.add(createCloneCommand(child, getInsertionReference(request)));
            if (editParts.size() > 1) {
                // With several parts selected, indexes are renumbered after each addition, so the
                // commands land one after another; if the first index is 3, the rest become 4, 5,
                // and so on.
                adjustIndexes(command);
            }
        }
        return command.unwrap();
    }

    protected void adjustIndexes(CompoundCommand compoundCommand) {
        List<Command> commands = compoundCommand.getCommands();
        for (int i = 1; i < commands.size(); i++) {
            // Each collected command must be a MoveEntityCommand, or this cast fails.
            MoveEntityCommand addCommand = (MoveEntityCommand) commands.get(i);
            addCommand.setIndex(((MoveEntityCommand) commands.get(i - 1)).getIndex() + 1);
        }
    }

    @Override
    protected Command createMoveChildCommand(EditPart child, EditPart after) {
        // Reordering children within the lane is never turned into a command.
        return null;
    }

    @Override
    protected EditPart getInsertionReference(Request request) {
        // Without a reference, clones get no insertion point and adds pass none.
        return null;
    }

    @Override
    protected Command getCreateCommand(CreateRequest request) {
        // Creating new entities directly in this lane is not supported by this policy.
        return null;
    }

    public ContainerOfMovableEntities getOldContainer(EditPart child, EntityDecorator<?> parentDecorator,
            MessageFlowEntity entity) {
        // The source container is simply the parent decorator; subclasses can resolve it
        // differently from the child and entity.
        return (ContainerOfMovableEntities) parentDecorator;
    }

    private boolean canGenerateCommand(NodeDefinition entityDefinition) {
        // The host must be a CompartmentLaneEditPart, otherwise this cast fails.
        CompartmentLaneEditPart msPart = (CompartmentLaneEditPart) getHost();
        CompartmentLaneDecorator<?> compartmentLaneDecorator = (CompartmentLaneDecorator<?>) msPart.getModel();
        // A lane with any entries already refuses the entity, so a drop only succeeds into an
        // empty lane.
        if (((CompartmentLane) compartmentLaneDecorator.getEntity()).getCompartmentLaneEntries().size() > 0) {
            return false;
        }

        EditPart parent = getHost().getParent();
        EditPart container = parent;
        // When the lane's compartment sits in a splitter, the splitter, not the compartment, is
        // the container checked against the filter.
        if (parent instanceof CompartmentEditPart) {
            EditPart grandParent = parent.getParent();
            if (grandParent instanceof SplitterEditPart) {
                container = grandParent;
            }
        }
        if (container instanceof EntityEditPart) {
            MessageFlowEntity parentEntity = ((EntityEditPart) container).getEntity();
            String type = MessageFlowUtils.getType(parentEntity);
            // A container with an empty or null type skips the filter check and the entity is
            // allowed.
            if (!StringUtils.isEmpty(type)) {
                NodeDefinition parentDefinition = MuleCorePlugin.getModuleManager().getDefinition(type);
                // The node's accepted-by filter must accept the container's definition, for
                // example refusing a node whose filter excludes that container type.
                if (!entityDefinition.getAcceptedByFilter().accepts(parentDefinition,
                        ModuleManagerNodeDefinitionResolver.get())) {
                    return false;
                }
            }
        }
        return true;
    }
}
