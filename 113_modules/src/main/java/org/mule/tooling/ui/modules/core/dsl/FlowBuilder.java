/*
 * Builds or edits a flow Container that has three nested lanes: message sources at index 0,
 * processors at index 1 and exception strategies at index 2, each wrapped by its own
 * FlowNestedContainerBuilder. Each root-level element is routed to one of these lanes by its kind.
 * The chosen lane builder becomes the current nested builder, and later adds, container pushes and
 * current-element queries go to it until edit() clears it. Name lookups search the input lane,
 * then the process lane, then the exception-strategy lane. end() resets the current element to the
 * flow, notifies the configuration builder's listeners and returns to that builder.
 */
package org.mule.tooling.ui.modules.core.dsl;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.List;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.utils.Pair;

public class FlowBuilder extends AbstractFlowBuilder {

    protected MuleConfigurationBuilder configBuilder;
    private FlowNestedContainerBuilder<MessageFlowEntityBuilder> inputContainerBuilder;
    private FlowNestedContainerBuilder<MessageFlowEntityBuilder> processContainerBuilder;
    private FlowNestedContainerBuilder<MessageFlowEntityBuilder> esContainerBuilder;

    /**
     * Creates a new flow container from the core flow definition, with no parent entity. The three
     * lane builders below assume that the created container has at least three lanes, in input,
     * process and exception-strategy order.
     */
    protected FlowBuilder(MuleConfigurationBuilder configBuilder, String name) {
        super(new DSLMuleConfigurationProvider((MuleConfiguration) configBuilder.getConfig().getEntity()));
        this.configBuilder = configBuilder;
        ContainerDefinition moduleComponentDefinition =
                (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");

        final IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), (MuleConfiguration) configBuilder.getConfig().getEntity());
        Container createContainer = MessageFlowFactory.createContainer(context, null, moduleComponentDefinition);
        createContainer.setName(name);

        this.flowModel = createContainer;

        // The lane builders must match these fixed indices, because addElement routes by kind into
        // them.
        inputContainerBuilder = new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(0));
        processContainerBuilder = new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(1));
        esContainerBuilder = new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(2));


        // Until an element is added, the flow itself is the current element, so property calls
        // apply to the flow.
        setCurrentElement(flowModel);
    }

    /**
     * Wraps an existing flow container. Its lanes at indices 0 to 2 must already exist.
     */
    protected FlowBuilder(MuleConfigurationBuilder configBuilder, Container container) {
        super(new DSLMuleConfigurationProvider((MuleConfiguration) configBuilder.getConfig().getEntity()));
        this.flowModel = container;
        this.inputContainerBuilder = new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(0));
        this.processContainerBuilder = new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(1));
        this.esContainerBuilder = new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(2));
        this.configBuilder = configBuilder;
        final List<CompartmentLane> lanes = container.getLanes();
        // Besides the per-lane builders, this builder registers every element of every lane. The
        // first lane is the bottom of its own container stack.
        if (!lanes.isEmpty()) {
            currentContainerStack.push(new CompartmentLaneDecorator(lanes.get(0), false));
            for (CompartmentLane lane : lanes) {
                addAllElementsIn(lane);
            }
        } else {
            //Create a lane when the container has none
            final CompartmentLane compartmentLane = new CompartmentLane();
            lanes.add(compartmentLane);
            final CompartmentLaneDecorator<CompartmentLane> compartmentLaneDecorator = new CompartmentLaneDecorator<>(compartmentLane, false);
            currentContainerStack.push(compartmentLaneDecorator);
        }

    }

    @Override
    public FlowBuilder asFlow() {
        return this;
    }

    public FlowNestedContainerBuilder<MessageFlowEntityBuilder> getInputContainerBuilder() {
        return inputContainerBuilder;
    }

    public FlowNestedContainerBuilder<MessageFlowEntityBuilder> getProcessContainerBuilder() {
        return processContainerBuilder;
    }

    public FlowNestedContainerBuilder<MessageFlowEntityBuilder> getEsContainerBuilder() {
        return esContainerBuilder;
    }

    @Override
    protected AbstractFlowBuilder edit() {
        // Clearing the nested builder makes getCurrentElement return the flow again and makes the
        // next addElement choose a lane by element kind.
        setCurrentNestedBuilder(null);
        return super.edit();
    }

    @Override
    public MuleConfigurationBuilder end() {
        setCurrentElement(flowModel);
        configBuilder.onContainerEnd(getModel());
        return configBuilder;
    }

    @Override
    protected MessageFlowEntity getCurrentElement() {
        // With no lane selected, the current element is the flow-level one kept by the base
        // builder.
        if (getCurrentNestedBuilder() == null) {
            return super.getCurrentElement();
        }
        return getCurrentNestedBuilder().getCurrentElement();

    }

    @Override
    protected void addElement(String elementName, MessageFlowEntity element) {
        // A lane is chosen only at a lane's root level. Inside a pushed scope, such as a router
        // lane, the element goes into that scope whatever its kind.
        if (getCurrentNestedBuilder() == null || getCurrentNestedBuilder().isAtRootLevel()) {
            // Once the exception-strategy lane is current, every later root-level element also
            // goes there, including message sources, until edit() or editElement switches lanes.
            if (shouldAddInsideESNestedContainer(element)) {
                esContainerBuilder.addElement(elementName, element);
                setCurrentNestedBuilder(esContainerBuilder);
            } else if (ModelUtils.isMessageSource(element)) {
                inputContainerBuilder.addElement(elementName, element);
                setCurrentNestedBuilder(inputContainerBuilder);
            } else {
                processContainerBuilder.addElement(elementName, element);
                setCurrentNestedBuilder(processContainerBuilder);
            }
        } else {
            getCurrentNestedBuilder().addElement(elementName, element);
        }
    }

    /**
     * Returns true when the element is an exception strategy, or when the exception-strategy
     * builder is already current.
     */
    private boolean shouldAddInsideESNestedContainer(MessageFlowEntity element) {
        final boolean isES = MessageFlowUtils.isExceptionStrategy(element);
        final boolean esContainerIsCurrentOne = esContainerBuilder.equals(getCurrentNestedBuilder());
        if (isES || esContainerIsCurrentOne) {
            return true;
        }
        return false;
    }

    @Override
    protected EntityDecorator<?> getCurrentContainer() {
        // Requires a current nested builder. The container stack consulted is the one of the
        // selected lane.
        return getCurrentNestedBuilder().getCurrentContainer();
    }

    @Override
    protected void pushContainer(CompartmentLane routeLane) {
        // Routes pushes to the selected lane's stack, so the nested scope is opened inside that
        // lane.
        getCurrentNestedBuilder().pushContainer(routeLane);
    }

    @Override
    protected void pushContainer(SplitterNode all) {
        getCurrentNestedBuilder().pushContainer(all);
    }

    @Override
    public MessageFlowEntity getElement(String elementName) {
        // All three lanes are queried, and the first hit in input, process, exception-strategy
        // order wins. Returns null when no lane holds the name.
        final Optional<MessageFlowEntity> fromInput = inputContainerBuilder.getElementOpt(elementName);
        final Optional<MessageFlowEntity> fromProcess = processContainerBuilder.getElementOpt(elementName);
        final Optional<MessageFlowEntity> fromES = esContainerBuilder.getElementOpt(elementName);

        return (MessageFlowEntity) fromInput.or(fromProcess).or(fromES).orNull();

    }

    @Override
    public AbstractPipelineBuilder<MuleConfigurationBuilder> editElement(String name) {
        return super.editElement(name);


    }

    /**
     * Pairs the lane builder that owns the name with the entity, searching in the same order as
     * getElement. Returns null when no lane has the name.
     */
    private Pair<FlowNestedContainerBuilder<MessageFlowEntityBuilder>, MessageFlowEntity> findContainerAndEntityOf(String elementName) {
        return (Pair) getContainerAndEntity(inputContainerBuilder, elementName)
                .or(getContainerAndEntity(processContainerBuilder, elementName))
                .or(getContainerAndEntity(esContainerBuilder, elementName)).orNull();
    }

    /**
     * Finds the lane whose builder contains the entity. Throws RuntimeException when none of the
     * three does.
     */
    private FlowNestedContainerBuilder<MessageFlowEntityBuilder> getNestedBuilderOf(MessageFlowEntity entity) {

        final List<FlowNestedContainerBuilder<MessageFlowEntityBuilder>> builders = Lists.newArrayList(inputContainerBuilder, processContainerBuilder, esContainerBuilder);
        for (FlowNestedContainerBuilder<MessageFlowEntityBuilder> builder : builders) {
            if (builder.contains(entity)) {
                return builder;
            }
        }
        throw new RuntimeException("Couldn't find entity: " + entity);

    }

    private Optional<Pair<FlowNestedContainerBuilder<MessageFlowEntityBuilder>, MessageFlowEntity>> getContainerAndEntity(FlowNestedContainerBuilder<MessageFlowEntityBuilder> nestedContainerBuilder, String elementName) {

        final Optional<MessageFlowEntity> fromInput = nestedContainerBuilder.getElementOpt(elementName);
        if (fromInput.isPresent()) {
            return Optional.of(Pair.of(nestedContainerBuilder, fromInput.get()));
        } else {
            return Optional.absent();
        }
    }

    @Override
    public AbstractPipelineBuilder<MuleConfigurationBuilder> editElement(MessageFlowEntity element) {
        // Switching to the entity's lane makes later adds, pushes and current-element queries act
        // inside that lane.
        FlowNestedContainerBuilder<MessageFlowEntityBuilder> nestedContainer = getNestedBuilderOf(element);
        setCurrentNestedBuilder(nestedContainer);
        getCurrentNestedBuilder().editElement(element);
        return this;
    }

    @Override
    public AbstractPipelineBuilder<MuleConfigurationBuilder> after(String elementName) {
        // The name must exist in one of the lanes, since the pair is used without a null check.
        final Pair<FlowNestedContainerBuilder<MessageFlowEntityBuilder>, MessageFlowEntity> pair = findContainerAndEntityOf(elementName);
        // Sets the insertion point in the owning lane only. The current nested builder is not
        // changed.
        pair.getLeft().setAfter(pair.getRight());
        return this;
    }

    @Override
    public AbstractPipelineBuilder<MuleConfigurationBuilder> before(String elementName) {
        final Pair<FlowNestedContainerBuilder<MessageFlowEntityBuilder>, MessageFlowEntity> pair = findContainerAndEntityOf(elementName);
        // As with after, only the owning lane's insertion point moves.
        pair.getLeft().setBefore(pair.getRight());
        return this;
    }

}
