/*
 * Turns palette drops, copy-drags, drags from other containers and in-place reorders on the
 * configuration canvas into commands on the configuration model. getCreateCommand first checks
 * that the dropped definition fits either the configuration or a flow. It then hands the
 * definition to the CommandFactory visitor, which picks an initial-create command by definition
 * kind and passes on the flow insert index computed from the drop point. Clone and add requests
 * are collected into a TransactionalCompoundCommand, and clones of plain nodes are first placed
 * into a fresh flow so that the whole flow is cloned. Several methods cast the host edit part or
 * its model to configuration types, and a null command makes GEF refuse the request.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.FlowLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.command.CloneEntityCommand;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.InitialContainerCreateCommand;
import org.mule.tooling.messageflow.command.InitialEndpointCreateCommand;
import org.mule.tooling.messageflow.command.InitialInputNodeCreateCommand;
import org.mule.tooling.messageflow.command.InitialProcessNodeCreateCommand;
import org.mule.tooling.messageflow.command.MessageFlowEntityAdapterManager;
import org.mule.tooling.messageflow.command.MessageFlowEntityFactoryManager;
import org.mule.tooling.messageflow.command.MoveEntityCommand;
import org.mule.tooling.messageflow.command.ReorderEntityCommand;
import org.mule.tooling.messageflow.command.ReorderFlowCommand;
import org.mule.tooling.messageflow.command.ReparentEntityToANewContainerCommand;
import org.mule.tooling.messageflow.command.TransactionalCompoundCommand;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.messageflow.exception.NullFactoryArgumentException;
import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.FlowContainerUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.MuleConfigurationNodeDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.INodeDefinitionResolver;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.utils.ObjectHolder;

public class MuleConfigurationLayoutEditPolicy extends FlowLayoutEditPolicy {

    @Override
    protected Command getCreateCommand(final CreateRequest request) {
        // The visitor's visit methods return nothing, so the chosen command is passed out through
        // this holder and read once dispatch finishes. It stays unset when the new object is not a
        // NodeDefinition or when no override below sets it.
        final ObjectHolder<Command> command = new ObjectHolder<>();
        Object newObject;
        // Building the new object can throw IllegalArgumentException, which is rethrown as
        // NullFactoryArgumentException with only the original message kept.
        try {
            newObject = request.getNewObject();
        } catch (IllegalArgumentException e) {
            throw new NullFactoryArgumentException(e.getMessage());

        }
        // The flow index is computed before the type check, so it is worked out for every create
        // request, even one whose object is later ignored.
        final int insertPosition = getInsertPositionOfFlow(request);
        if (newObject instanceof NodeDefinition) {
            NodeDefinition nodeDefinition = (NodeDefinition) newObject;

            // Both checks run the dropped definition's accepted-by filter against the current
            // configuration, once with the top-level core definition as parent and once with the
            // core flow definition. A node that may only live inside a flow still passes through
            // the second check.
            NodeDefinition definitionForMuleConfig =
                    MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/mule");
            final boolean isAcceptedByMuleConfig =
                    nodeDefinition.getAcceptedByFilter().accepts(getMuleConfiguration(), definitionForMuleConfig,
                            ModuleManagerNodeDefinitionResolver.get());
            NodeDefinition definitionForFlow =
                    MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");
            final boolean isAcceptedByFlow =
                    nodeDefinition.getAcceptedByFilter().accepts(getMuleConfiguration(), definitionForFlow,
                            ModuleManagerNodeDefinitionResolver.get());
            // Only a definition that neither the configuration nor a flow accepts is refused here;
            // passing either check is enough to reach the visitor.
            if (!isAcceptedByMuleConfig && !isAcceptedByFlow) {
                return null;
            }

            // Double dispatch calls the visit method that matches the definition's concrete kind,
            // and that method stores its command in the holder.
            nodeDefinition.accept(new CommandFactory(command, insertPosition));
        }

        return command.get();
    }

    @Override
    protected Command getCloneCommand(ChangeBoundsRequest request) {
        List<?> editParts = request.getEditParts();
        TransactionalCompoundCommand command = new TransactionalCompoundCommand();

        // Every selected part is cloned against the same insertion reference, so the clones would
        // otherwise all target one slot.
        for (int i = 0; i < editParts.size(); i++) {
            EditPart child = (EditPart) editParts.get(i);
            command.add(createCloneCommand(child, getInsertionReference(request)));
            // With more than one part, the indexes are renumbered after each add so that clones
            // land in consecutive slots. For example, if the first is at 3, the second becomes 4
            // and the third 5. adjustIndexes casts every collected command to MoveEntityCommand.
            if (editParts.size() > 1) {
                adjustIndexes(command);
            }
        }
        return command.unwrap();
    }

    /**
     * Returns null when the definition is not accepted directly by the configuration definition.
     * It also returns null when the part is not an endpoint, pattern, flow or subflow, exception
     * entity or container. Otherwise it returns a clone command positioned relative to the after
     * part.
     */
    private Command createCloneCommand(EditPart child, EditPart after) {
        IMessageFlowEntity messageFlowEntity = ((EntityDecorator) child.getModel()).getEntity();

        NodeDefinition elementToCloneDefinition = MessageFlowUtils.getDefinition(messageFlowEntity);
        NodeDefinition definitionForMuleConfig =
                MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/mule");

        //If the definition is accepted by the current scope, then we can clone it
        boolean isAllowedToBeCloned =
                elementToCloneDefinition.getAcceptedByFilter().accepts(getMuleConfiguration(), definitionForMuleConfig,
                        ModuleManagerNodeDefinitionResolver.get());
        if (!isAllowedToBeCloned) {
            return null;
        }
        if (!(child instanceof EndpointEditPart || child instanceof PatternEditPart
                || MessageFlowUtils.isFlowOrSubflowEditPart(child) || isException(messageFlowEntity) || child instanceof ContainerEditPart)) {
            return null;
        }
        CloneEntityCommand cloneEntityCommand = createCloneEntityCommand(messageFlowEntity);
        //Set after, if any
        if (after != null) {
            IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator) after.getModel()).getEntity();
            cloneEntityCommand.setAfterMessageFlowEntity(afterMessageFlowEntity);
        } else {
            cloneEntityCommand.setAfterMessageFlowEntity(null);
        }
        return cloneEntityCommand;

    }

    /**
     * Flows, subflows, batch, test and exception entities are cloned as they are into the host
     * model. Any other MessageFlowNode is first placed into a lane of a newly built flow, and that
     * flow is cloned instead, because a bare node cannot sit at configuration level. Any other
     * entity gets no command and null is returned.
     */
    private CloneEntityCommand createCloneEntityCommand(IMessageFlowEntity messageFlowEntity) {
        ContainerOfMovableEntities model = (ContainerOfMovableEntities) (getHost().getModel());
        CloneEntityVisitor cloneEntityVisitor =
                new CloneEntityVisitor(model, getMuleConfiguration(), MuleCorePlugin.getDesignContext().getMuleProject());
        CloneEntityCommand cloneEntityCommand = null;
        if (ModelUtils.isFlowOrSubflow(messageFlowEntity) || ModelUtils.isBatch(messageFlowEntity)
                || ModelUtils.isTest(messageFlowEntity) ) {

            cloneEntityCommand =
                    new CloneEntityCommand(model, messageFlowEntity, cloneEntityVisitor);
        } else if(isException(messageFlowEntity)){
        	cloneEntityCommand =
                    new CloneEntityCommand(model, messageFlowEntity, cloneEntityVisitor);
        } else {
            MuleConfiguration config = getMuleConfiguration();
            // The new flow exists only to wrap the node. Lane 0 serves as the inbound lane and
            // lane 1 as the processor lane.
            Container flow = FlowContainerUtils.createFlow(config);
            CompartmentLane processLane = null;
            IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
            if (messageFlowEntity instanceof MessageFlowNode) {
                MessageFlowNode messageFlowNode = (MessageFlowNode) messageFlowEntity;

                NodeDefinition nodeDefinition = messageFlowNode.getDefinition();
                INodeDefinitionFilter acceptedByFilter = nodeDefinition.getAcceptedByFilter();
                INodeDefinitionResolver resolver = ModuleManagerNodeDefinitionResolver.get();
                NestedContainerDefinition inputDefinition =
                        (NestedContainerDefinition) moduleManager.getDefinition("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
                NestedContainer flowInput = flow.getNestedContainer("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
                // Inbound endpoints go to lane 0 and all other endpoints to lane 1. For example,
                // an outbound-only endpoint always ends up in the processor lane.
                if (messageFlowEntity instanceof EndpointNode) {
                    if (((EndpointNode) messageFlowEntity).isInbound()) {
                        processLane = (CompartmentLane) flow.getLanes().get(0);
                    } else {
                        processLane = (CompartmentLane) flow.getLanes().get(1);
                    }
                } else if (acceptedByFilter.accepts(config, inputDefinition, resolver) &&
                        inputDefinition.getAcceptsFilter().accepts(flowInput, nodeDefinition, resolver)) {
                    processLane = (CompartmentLane) flow.getLanes().get(0);
                } else {
                    processLane = (CompartmentLane) flow.getLanes().get(1);
                }

                // The decorator adds the entity into the chosen lane of the wrapping flow before
                // that flow is handed to the clone command.
                CompartmentLaneDecorator<?> decorator = new CompartmentLaneDecorator(processLane, true);
                decorator.addEntity(messageFlowEntity);

                //Now that we created a flow with the cloned element, create a command that clones the flow we created previously
                cloneEntityCommand =
                        new CloneEntityCommand((ContainerOfMovableEntities) getHost().getModel(), flow, cloneEntityVisitor);
            }
        }
        return cloneEntityCommand;
    }

    /**
     * Starting from the second command, each index is set to the previous command's index plus
     * one, chaining from whatever index the first command holds. A list of zero or one command is
     * left unchanged.
     */
    private void adjustIndexes(CompoundCommand compoundCommand) {
        List<? extends Command> commands = compoundCommand.getCommands();
        for (int i = 1; i < commands.size(); i++) {
            MoveEntityCommand addCommand = (MoveEntityCommand) commands.get(i);
            addCommand.setIndex(((MoveEntityCommand) commands.get(i - 1)).getIndex() + 1);
        }
    }

    /**
     * Returns 0 for a configuration with no flows. When the insertion reference wraps a container,
     * it returns the index that findEntityIndex gives for that flow. Otherwise it returns the flow
     * count, which appends the new item at the end. For example, with three flows and no reference
     * the result is 3.
     */
    private int getInsertPositionOfFlow(CreateRequest request) {
        MuleConfigurationDecorator config = (MuleConfigurationDecorator) getHost().getModel();
        List<Container> flowsInConfig = ((MuleConfiguration) config.getEntity()).getFlows();
        if (flowsInConfig.size() > 0) {
            EditPart insertionEditPart = getInsertionReference(request);
            if (insertionEditPart != null && insertionEditPart.getModel() instanceof ContainerDecorator) {
                Container afterFlow = (Container) ((ContainerDecorator) insertionEditPart.getModel()).getEntity();
                return config.findEntityIndex(afterFlow);
            } else {
                return flowsInConfig.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    protected EditPolicy createChildEditPolicy(EditPart child) {
        // Each child edit part gets its own new MuleSelectionEditPolicy.
        return new MuleSelectionEditPolicy();
    }

    /**
     * The configuration entity is unwrapped from the decorator of the host edit part.
     */
    protected MuleConfiguration getMuleConfiguration() {
        return (MuleConfiguration) getConfigDecorator().getEntity();
    }

    protected MuleConfigurationDecorator getConfigDecorator() {
        // This cast throws ClassCastException if the policy is installed on any other edit part
        // type.
        MuleConfigurationEditPart configEditPart = (MuleConfigurationEditPart) getHost();
        MuleConfigurationDecorator configDecorator =
                (MuleConfigurationDecorator) configEditPart.getEntityDecorator();
        return configDecorator;
    }

    @Override
    protected Command getAddCommand(Request req) {
        ChangeBoundsRequest request = (ChangeBoundsRequest) req;
        List<?> editParts = request.getEditParts();
        // Dragging several parts in from another container is refused outright, so the loop below
        // handles at most one part.
        if (editParts.size() > 1) {
            return null;
        }
        TransactionalCompoundCommand command = new TransactionalCompoundCommand();
        // Iterating in reverse gives the same result here, since the list holds at most one
        // element. An empty list yields an empty compound command.
        for (int j = editParts.size() - 1; j >= 0; j--) {
            EditPart child = (EditPart) editParts.get(j);
            command.add(createAddCommand(child, getInsertionReference(request)));
        }
        return command.unwrap();
    }

    /**
     * Unknown nodes and comments are never accepted. For other entities, the definition comes from
     * the node itself, or for non-node entities from the nested-definition lookup by type. That
     * definition must accept the configuration definition as its parent, and the part must also be
     * a ContainerEditPart.
     */
    private boolean isAcceptedEditPart(EditPart child) {
        IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();
        //Is unknown node?
        if (ModelUtils.isUnknownNode(messageFlowEntity)
                || ModelUtils.isComment(messageFlowEntity)) {
            return false;
        }
        String type = MessageFlowUtils.getType(messageFlowEntity);
        NodeDefinition definition = null;
        if (messageFlowEntity instanceof IMessageFlowNode) {
            definition = ((IMessageFlowNode) messageFlowEntity).getDefinition();
        } else {
            definition = MuleCorePlugin.getModuleManager().getNestedDefinition(type);
        }

        //Check it if the current entity accepts it
        boolean acceptedByFilter =
                definition.getAcceptedByFilter().accepts(getMuleConfiguration(),
                                                         MuleConfigurationNodeDefinition.get(),
                                                         ModuleManagerNodeDefinitionResolver.get());
        if (!acceptedByFilter) {
            return false;
        }
        //ADD THE FLOW
        return child instanceof ContainerEditPart;

    }

    /**
     * Builds a reparent command only when the child's current parent model is not the host model
     * and either the child passes isAcceptedEditPart or an adapter exists for moving the entity
     * into the configuration. In every other case it returns null.
     */
    public Command createAddCommand(EditPart child, EditPart after) {
        EntityDecorator<?> entityDecorator = (EntityDecorator<?>) child.getParent().getModel();

        IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();
        boolean hasAdapter =
                MessageFlowEntityAdapterManager.get().hasAdapter(MuleConfigurationNodeDefinition.get(),
                                                                 messageFlowEntity);
        // Comparing with the host model by identity keeps a drag within the configuration from
        // being treated as an add; such drags go to createMoveChildCommand instead.
        if ((getHost().getModel() != entityDecorator) && (isAcceptedEditPart(child) || hasAdapter)) {
            ContainerOfMovableEntities muleConfigurationDecorator =
                    (ContainerOfMovableEntities) getHost().getModel();
            ContainerOfMovableEntities oldContainer = (ContainerOfMovableEntities) entityDecorator;

            ReparentEntityToANewContainerCommand reparentEntityToANewCreatedFlowCommand =
                    new ReparentEntityToANewContainerCommand(muleConfigurationDecorator, messageFlowEntity,
                                                             getMuleConfiguration());

            //Set after, if any
            if (after != null) {
                IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator<?>) after.getModel()).getEntity();
                reparentEntityToANewCreatedFlowCommand.setAfterMessageFlowEntity(afterMessageFlowEntity);
            } else {
                reparentEntityToANewCreatedFlowCommand.setAfterMessageFlowEntity(null);
            }
            reparentEntityToANewCreatedFlowCommand.setOldContainer(oldContainer);
            //this is the lane
            EditPart compartmentEditPart = (EditPart) child.getParent().getParent();
            if (compartmentEditPart.getParent() != null && compartmentEditPart.getParent() instanceof SplitterEditPart) {
                reparentEntityToANewCreatedFlowCommand.setSplitter(true);
            }
            // The root edit part, the old lane model and the host's parent model are all passed
            // on, so the command can locate the source and target compartments when it runs.
            reparentEntityToANewCreatedFlowCommand.setRootEditPart(compartmentEditPart.getParent().getRoot());

            reparentEntityToANewCreatedFlowCommand.setOldCompartment(compartmentEditPart.getModel());
            Object compartment = getHost().getParent().getModel();
            reparentEntityToANewCreatedFlowCommand.setCompartment(compartment);
            return reparentEntityToANewCreatedFlowCommand;

        } else {
            return null;
        }
    }

    @Override
    protected Command createMoveChildCommand(EditPart child, EditPart after) {
        // No reorder is made when the child is its own insertion reference or when the host has
        // only one child, since nothing could change.
        if (child != after && getHost().getChildren().size() != 1) {
            ContainerOfMovableEntities muleConfigurationDecorator =
                    (ContainerOfMovableEntities) getHost().getModel();
            IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();
            // ReorderFlowCommand positions the entity relative to the after entity; a null after
            // is set explicitly.
            ReorderEntityCommand cmd =
                    new ReorderFlowCommand(muleConfigurationDecorator, messageFlowEntity);
            if (after != null) {
                IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator<?>) after.getModel()).getEntity();
                cmd.setAfterMessageFlowEntity(afterMessageFlowEntity);
            } else {
                cmd.setAfterMessageFlowEntity(null);
            }
            return cmd;
        }
        return null;
    }

    /**
     * True only for a MessageFlowNode whose definition, looked up by its type, belongs to the
     * exceptions category and is not the core raise-error definition. A raise-error node therefore
     * takes the wrap-in-a-flow path when it is cloned.
     */
    private boolean isException(IMessageFlowEntity entity) {
        if (!(entity instanceof MessageFlowNode)) {
            return false;
        }
        IMessageFlowNode mn = (IMessageFlowNode) entity;
        NodeDefinition definition =
                MuleCorePlugin.getModuleManager().getDefinition(mn.getType());
        if (definition.getCategoryId().equals(Category.EXCEPTIONS.getCategoryString())
                && !definition.getId().equals("http://www.garletia.org/schema/mule/core/raise-error")) {
            return true;
        }
        return false;
    }

    /**
     * Visitor that writes one creation command into the shared holder, using the insert position
     * fixed when it was built. Only pattern, splitter, endpoint and container definitions are
     * handled here.
     */
    private final class CommandFactory extends NodeDefinitionVisitorAdapter {

        private final ObjectHolder<Command> command;
        private final int insertPosition;

        private CommandFactory(final ObjectHolder<Command> command, final int insertPosition) {
            this.command = command;
            this.insertPosition = insertPosition;
        }

        @Override
        public void visitPatternDefinition(PatternDefinition patternDefinition) {
            String id = patternDefinition.getId();
            IFlowTransformerContext context =
                    NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
                            getMuleConfiguration());
            // A pattern that has an endpoint alternative is created as an inbound endpoint of that
            // alternative definition instead of as a pattern node.
            if (DefinitionsHelper.hasEndpointAlternative(id)) {
                String endpointId = DefinitionsHelper.getEndpointAlternative(id);
                EndpointDefinition definition =
                        (EndpointDefinition) MuleCorePlugin.getModuleManager().getDefinition(endpointId);
                EndpointNode node =
                        MessageFlowFactory.createEndpointNode(context, definition, EndpointDirection.INBOUND);
                command.set(new InitialEndpointCreateCommand(getConfigDecorator(), node, definition,
                        insertPosition));
            } else {
                MessageFlowNode node;
                // A pattern that causes a split becomes a splitter node, and any other pattern
                // becomes a pattern node; both are added as process nodes.
                if (patternDefinition.isCausesSplit()) {
                    node = MessageFlowFactory.createSplitterNode(context, patternDefinition);
                } else {
                    node = MessageFlowFactory.createPatternNode(context, patternDefinition);
                }
                command.set(new InitialProcessNodeCreateCommand(getConfigDecorator(),
                        node, insertPosition));
            }
        }

        @Override
        public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
            IFlowTransformerContext context =
                    NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
                            getMuleConfiguration());
            MessageFlowNode node = MessageFlowFactory.createSplitterNode(context, splitterDefinition);
            command.set(new InitialProcessNodeCreateCommand(getConfigDecorator(), node,
                    insertPosition));
        }

        @Override
        public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
            // An endpoint counts as outbound-only when it supports outbound but not inbound. For
            // example, a definition that supports both directions is not outbound-only and takes
            // the endpoint path.
            boolean outboundOnlyEndpoint = (!endpointDefinition.isSupportsInbound())
                    && endpointDefinition.isSupportsOutbound();

            MuleConfiguration config = getMuleConfiguration();
            IMessageFlowEntityFactory factory =
                    new MessageFlowEntityFactoryManager().getFactory(config, endpointDefinition);

            // The factory is chosen for this configuration and definition, and its result is cast
            // to EndpointNode, so a factory that returns another node type would fail here.
            EndpointNode node =
                    (EndpointNode) factory.create(config, config, endpointDefinition, null, null);
            // Outbound-only endpoints are added as process nodes, while all other endpoints are
            // added through the endpoint create command together with their definition.
            if (outboundOnlyEndpoint) {
                command.set(new InitialProcessNodeCreateCommand(getConfigDecorator(), node,
                        insertPosition));
            } else {
                command.set(new InitialEndpointCreateCommand(getConfigDecorator(), node,
                        endpointDefinition, insertPosition));
            }
        }

        @Override
        public void visitContainerDefinition(ContainerDefinition containerDefinition) {
            INodeDefinitionFilter acceptedByFilter = containerDefinition.getAcceptedByFilter();
            INodeDefinitionResolver resolver = ModuleManagerNodeDefinitionResolver.get();
            MuleConfiguration config = getMuleConfiguration();
            IMessageFlowEntityFactory factory =
                    new MessageFlowEntityFactoryManager().getFactory(config, containerDefinition);

            // The node is created before any placement decision, so both branches below pass on
            // the same created instance.
            IMessageFlowNode createdNode = factory.create(config, config, containerDefinition, null, null);

            IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
            NodeDefinition createdNodeDefinition = createdNode.getDefinition();
            // Top-level acceptance is tested with the created node's definition, while the lane
            // checks below use the visited definition's filters.
            boolean isAcceptedByMuleConfig =
                    createdNodeDefinition.getAcceptedByFilter().accepts(config, MuleConfigurationNodeDefinition.get(), resolver);

            if (isAcceptedByMuleConfig) {
                command.set(new InitialContainerCreateCommand(getConfigDecorator(), containerDefinition,
                        insertPosition, createdNode));
            } else {
                // This flow serves only as context for the lane filters and is not passed to any
                // command.
                Container flow = FlowContainerUtils.createFlow(config);
                NestedContainerDefinition inputDefinition =
                        (NestedContainerDefinition) moduleManager.getDefinition("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
                NestedContainer flowInput = flow.getNestedContainer("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
                // The inbound lane is tried first, and the processor lane only when it fails. Each
                // try needs both the container's accepted-by filter and the lane's accepts filter
                // to agree.
                if (acceptedByFilter.accepts(config, inputDefinition, resolver) &&
                        inputDefinition.getAcceptsFilter().accepts(flowInput, containerDefinition, resolver)) {
                    command.set(new InitialInputNodeCreateCommand(getConfigDecorator(), createdNode, insertPosition));
                } else {
                    NestedContainerDefinition processDefinition = (NestedContainerDefinition) moduleManager
                            .getDefinition("http://www.garletia.org/schema/mule/core/messageProcessorsLane");
                    NestedContainer flowProcess = flow.getNestedContainer("http://www.garletia.org/schema/mule/core/messageProcessorsLane");
                    // If the processor lane also refuses, no command is set and getCreateCommand
                    // returns the holder's unchanged value.
                    if (acceptedByFilter.accepts(config, processDefinition, resolver) &&
                            processDefinition.getAcceptsFilter().accepts(flowProcess, containerDefinition, resolver)) {
                        command
                                .set(new InitialProcessNodeCreateCommand(getConfigDecorator(), createdNode, insertPosition));
                    }
                }
            }
        }
    }
}
