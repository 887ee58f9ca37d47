/*
 * Builds or edits a sub-flow container on behalf of a configuration builder. New sub-flows are
 * created from the core sub-flow container definition. Existing ones are wrapped, and the elements
 * in their lanes are indexed. Element lookup, placement and container pushes are delegated to the
 * current nested builder, which wraps the first lane. end resets the current element to the
 * sub-flow and reports the finished container to the configuration builder.
 */
package org.mule.tooling.ui.modules.core.dsl;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Stack;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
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

public class SubFlowBuilder extends AbstractFlowBuilder {

	protected MuleConfigurationBuilder configBuilder;

	/**
	 * The container is created with no configuration argument; MuleConfigurationBuilder.doAddFlow
	 * attaches it afterwards. Its first lane is cast to NestedContainer and becomes the target of
	 * later element calls.
	 */
	protected SubFlowBuilder(MuleConfigurationBuilder configBuilder, String name) {
		super(new DSLMuleConfigurationProvider( (MuleConfiguration) configBuilder.getConfig().getEntity()));
		this.configBuilder = configBuilder;
		ContainerDefinition definition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/sub-flow");
		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
				(MuleConfiguration) configBuilder.getConfig().getEntity());
		Container createContainer = MessageFlowFactory.createContainer(context, null, definition);
		createContainer.setName(name);
		flowModel = createContainer;
		setCurrentNestedBuilder(new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(0)));
		setCurrentElement(flowModel);
	}
	
	/**
	 * Wraps an existing sub-flow model without attaching it again, since it already belongs to the
	 * configuration.
	 */
	protected SubFlowBuilder(MuleConfigurationBuilder configBuilder,Container flowModel) {
		super(new DSLMuleConfigurationProvider((MuleConfiguration) configBuilder.getConfig().getEntity()));
		this.flowModel = flowModel;
		this.configBuilder = configBuilder;
		setCurrentElement(flowModel);
		setCurrentNestedBuilder(new FlowNestedContainerBuilder<>(this, (NestedContainer) flowModel.getLanes().get(0)));
		List<CompartmentLane> lanes = flowModel.getLanes();
		// Elements from every lane are indexed, but only the first lane is pushed as the current
		// container.
		if (!lanes.isEmpty()) {
			currentContainerStack.push(new CompartmentLaneDecorator(lanes.get(0), false));
			for (CompartmentLane compartmentLane : lanes) {
				addAllElementsIn(compartmentLane);
			}
		} else {
			// With no lanes, an empty lane is added to the model and pushed so elements can still
			// be added.
			CompartmentLane compartmentLane = new CompartmentLane();
			lanes.add(compartmentLane);
			CompartmentLaneDecorator<CompartmentLane> compartmentLaneDecorator = new CompartmentLaneDecorator<CompartmentLane>(compartmentLane,false);
			((Stack) currentContainerStack).push(compartmentLaneDecorator);
		}
	}
	
	@Override
	public MuleConfigurationBuilder end() {
		// Resets the current element to the sub-flow first, so the configuration builder receives
		// it and not the last added element.
		this.setCurrentElement(flowModel);
		configBuilder.onContainerEnd(getModel());
		return configBuilder;
	}
	
	@Override
	protected MessageFlowEntity getCurrentElement() {
		return getCurrentNestedBuilder().getCurrentElement();
	}
	@Override
	protected EntityDecorator<?> getCurrentContainer() {
		return getCurrentNestedBuilder().getCurrentContainer();
	}
	@Override
	protected void pushContainer(CompartmentLane routeLane) {
		getCurrentNestedBuilder().pushContainer(routeLane);
	}
	@Override
	protected void pushContainer(SplitterNode all) {
		getCurrentNestedBuilder().pushContainer(all);
	}
	@Override
	protected void addElement(String name, MessageFlowEntity element) {
		getCurrentNestedBuilder().addElement(name, element);
	}
	@Override
	public MessageFlowEntity getElement(String name) {
		// Returns null when no element has the name.
		Optional<MessageFlowEntity> element = getCurrentNestedBuilder().getElementOpt(name);
		return element.orNull();
	}
	
	@Override
	public AbstractPipelineBuilder<MuleConfigurationBuilder> after(String entityName) {
		getCurrentNestedBuilder().setAfter(getElement(entityName));
		return this;
	}
	
	@Override
	public AbstractPipelineBuilder<MuleConfigurationBuilder> before(String entityName) {
		getCurrentNestedBuilder().setBefore(getElement(entityName));
		return this;
	}

}
