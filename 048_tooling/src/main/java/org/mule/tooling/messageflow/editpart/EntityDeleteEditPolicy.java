/*
 * Builds the delete command for an entity part in the flow editor. Handlers in
 * RequestHandlerManager get the first chance; otherwise a visitor decides whether the entity is
 * top level, and if so it is removed as a flow from the configuration. A nested entity is removed
 * according to the kind of its parent entity: a global element under the configuration, a node in
 * a nested container, a route lane in a compartment, or a node in a lane or route. All commands
 * are gathered in one CompoundCommand, which stays empty when no case matches.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.DeleteFlowCommand;
import org.mule.tooling.messageflow.command.DeleteGlobalElementCommand;
import org.mule.tooling.messageflow.command.LaneDeleteCommand;
import org.mule.tooling.messageflow.command.NodeDeleteCommand;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.utils.SilentRunner;

public class EntityDeleteEditPolicy extends ComponentEditPolicy {

    /**
     * Runs through SilentRunner as a Callable; the default deletion, with events fired, is added
     * only when no registered handler reports the request as handled.
     */
    protected Command createDeleteCommand(final GroupRequest deleteRequest) {
        return (Command) SilentRunner.run(new Callable<CompoundCommand>() {
            @Override
            public CompoundCommand call() throws Exception {
                CompoundCommand result = new CompoundCommand();
                EntityEditPart<?> editPart = (EntityEditPart<?>) getHost();
                boolean handled = RequestHandlerManager.getDefault().handleWriteAccessRequest(editPart, deleteRequest, result);
                if (!handled) {
                    addDeleteCommandTo(editPart, result, true);
                }
                return result;
            }
        }, null);
    }

    protected void addDeleteCommandTo(EntityEditPart<?> editPart, CompoundCommand result, boolean fireEvents) {
        MessageFlowEntity entity = editPart.getEntity();
        // A part without a viewer adds nothing, which leaves the compound command empty.
        if (editPart.getViewer() != null) {
            IsTopLevelElementVisitor isTopLevelElementVisitor = new IsTopLevelElementVisitor(editPart);
            entity.accept(isTopLevelElementVisitor);
            if (isTopLevelElementVisitor.isTopLevelElement()) {
                deleteFlow(editPart, result, fireEvents);
            } else {
                deleteNonFlow(editPart, result, fireEvents);
            }
        }
    }

    /**
     * Public entry that always asks for events to be fired.
     */
    public void addDeleteCommandTo(EntityEditPart<?> editPart, CompoundCommand result) {
        addDeleteCommandTo(editPart, result, true);
    }

    protected void deleteNonFlow(EditPart part, CompoundCommand commands, boolean fireEvents) {
        MessageFlowEntity entity = ((EntityEditPart<?>) part).getEntity();
        EditPart parentPart = part.getParent();
        Object parentModel = parentPart.getModel();
        // A parent whose model is not an entity decorator yields no command; otherwise the visitor
        // dispatches on the parent entity's kind, and only the cases overridden here add commands.
        if (parentModel instanceof EntityDecorator<?>) {
            EntityDecorator<MessageFlowEntity> parentDecorator = (EntityDecorator<MessageFlowEntity>) parentModel;
            ((MessageFlowEntity) parentDecorator.getEntity()).accept(new MessageFlowEntityVisitorAdapter() {
                public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
                    GlobalElement element = null;
                    MuleConfigurationDecorator model = (MuleConfigurationDecorator) parentPart.getModel();
                    List<IMessageFlowEntity> globalEntries = ((MuleConfiguration) model.getEntity()).getGlobalEntries();
                    // Global entries are matched by entity id; the first match is deleted, and
                    // with no match nothing is added.
                    for (IMessageFlowEntity globalEntry : globalEntries) {
                        if (globalEntry.getEntityId().equals(((MessageFlowEntity) ((EntityDecorator) part.getModel()).getEntity()).getEntityId())) {
                            element = (GlobalElement) globalEntry;
                            break;
                        }
                    }
                    if (element != null) {
                        DeleteGlobalElementCommand deleteGlobalCommand = new DeleteGlobalElementCommand(model, element);
                        commands.add(deleteGlobalCommand);
                    }
                }

                // The nested container's parent part must hold a container decorator whose entity
                // is a Compartment; one NodeDeleteCommand is added for each child whose entity
                // equals the deleted one.
                public void visitNestedContainer(NestedContainer nestedContainer) {
                    NestedContainerEditPart nestedContainerPart = (NestedContainerEditPart) parentPart;
                    ContainerDecorator<Container> parent = (ContainerDecorator<Container>) nestedContainerPart.getParent().getModel();
                    List<EntityEditPart<?>> children = nestedContainerPart.getChildren();
                    for (EntityEditPart<?> child : children) {
                        MessageFlowEntity value = child.getEntity();
                        if (value.equals(entity)) {
                            NodeDeleteCommand deleteCommand = new NodeDeleteCommand(part.getViewer(), entity, (Compartment) parent.getEntity(), nestedContainer, MuleCorePlugin.getEventBus(), fireEvents);
                            commands.add(deleteCommand);
                        }
                    }
                }

                public void visitCompartment(Compartment compartment) {
                    // Only routes are removed from a compartment, as a whole lane, and the route's
                    // definition may be null, hence Optional.ofNullable; other children add
                    // nothing.
                    if (entity instanceof Route) {
                        RouteDefinition definition = ((Route) entity).getDefinition();
                        CompartmentEditPart compartmentPart = (CompartmentEditPart) parentPart;
                        LaneDeleteCommand delete = new LaneDeleteCommand(compartmentPart, ((CompartmentLaneEditPart) part).getEntity(), Optional.ofNullable(definition));
                        commands.add(delete);
                    }
                }

                public void visitCompartmentLane(CompartmentLane compartmentLane) {
                    // The compartment comes from the lane's grandparent part; if that is not an
                    // entity part, no command is added.
                    CompartmentLaneDecorator<CompartmentLane> lane = ((CompartmentLaneEditPart) parentPart).getEntityDecorator();
                    EditPart grandparent = parentPart.getParent();
                    if (grandparent instanceof EntityEditPart) {
                        NodeDeleteCommand delete = new NodeDeleteCommand(part.getViewer(), entity, (Compartment) ((EntityEditPart<?>) grandparent).getEntity(), (CompartmentLane) lane.getEntity(), MuleCorePlugin.getEventBus(), fireEvents);
                        commands.add(delete);
                    }
                }

                @Override
                public void visitRoute(Route route) {
                    // A route parent is handled like a lane, since Route is passed where a
                    // CompartmentLane is expected.
                    visitCompartmentLane(route);
                }
            });
        }
    }

    /**
     * A command is added only when the parent part is the configuration part and its decorator is
     * a MuleConfigurationDecorator; otherwise nothing is added.
     */
    protected void deleteFlow(EditPart part, CompoundCommand commands, boolean fireEvents) {
        MessageFlowEntity entity = ((EntityEditPart<?>) part).getEntity();
        Container flow = (Container) entity;
        EditPart parent = part.getParent();
        if (parent instanceof MuleConfigurationEditPart) {
            MuleConfigurationEditPart editPart = (MuleConfigurationEditPart) parent;
            EntityDecorator<MuleConfiguration> entityDecorator = editPart.getEntityDecorator();
            if (entityDecorator instanceof MuleConfigurationDecorator) {
                MuleConfigurationDecorator decorator = (MuleConfigurationDecorator) entityDecorator;
                DeleteFlowCommand deleteFlow = new DeleteFlowCommand(decorator, flow);
                commands.add(deleteFlow);
            }
        }
    }

    /**
     * The flag starts false and is set by the visit method that matches the entity; kinds without
     * an override leave it false, so they are deleted as nested elements.
     */
    private class IsTopLevelElementVisitor extends MessageFlowEntityVisitorAdapter {
        boolean topLevelElement;
        private EntityEditPart<?> editPart;

        public IsTopLevelElementVisitor(EntityEditPart<?> editPart) {
            this.editPart = editPart;
        }


        public boolean isTopLevelElement() {
            return topLevelElement;
        }

        @Override
        public void visitContainer(Container container) {
            // A container is top level exactly when its parent part's entity is the configuration;
            // a container directly under the configuration part yields true, and one whose parent
            // entity is a lane yields false.
            EditPart parent = editPart.getParent();
            if (parent instanceof EntityEditPart) {
                EntityEditPart<?> entityEditPart = (EntityEditPart<?>) parent;
                MessageFlowEntity parentEntity = entityEditPart.getEntity();
                topLevelElement = parentEntity instanceof MuleConfiguration;
            } else {
                topLevelElement = false;
            }
        }

        @Override
        public void visitNestedContainer(NestedContainer nestedContainer) {
            topLevelElement = false;
        }

        @Override
        public void visitCommentNode(CommentContainer commentContainer) {
            // Comments count as top level only when standalone, so only those take the deleteFlow
            // path.
            topLevelElement = commentContainer.isStandalone();
        }

    }
}
