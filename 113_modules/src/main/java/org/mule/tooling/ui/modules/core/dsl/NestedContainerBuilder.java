/*
 * Builds the elements inside one nested container that belongs to a container builder, sharing
 * that builder's configuration provider. The constructor pushes a lane decorator for the nested
 * container onto the container stack and indexes its existing elements. end then hands control
 * back to the owning container builder.
 */
package org.mule.tooling.ui.modules.core.dsl;

import java.util.Stack;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

public class NestedContainerBuilder<T extends MessageFlowEntityBuilder> extends AbstractPipelineBuilder<ContainerBuilder<T>> {

	private NestedContainer nestedContainer;
	private ContainerBuilder<T> containerBuilder;

	public NestedContainerBuilder(ContainerBuilder<T> containerBuilder,NestedContainer nestedContainer) {
		super(containerBuilder.getConfigBuilder().muleConfigurationProvider);
		this.containerBuilder = containerBuilder;
		this.nestedContainer = nestedContainer;
		CompartmentLaneDecorator<NestedContainer> compartmentLaneDecorator = new CompartmentLaneDecorator<NestedContainer>(nestedContainer,false);
		((Stack) currentContainerStack).push(compartmentLaneDecorator);
		addAllElementsIn(nestedContainer);
	}
	@Override
	public ContainerBuilder<T> end() {
		return containerBuilder;
	}
	
	@Override
	public MessageFlowEntity getModel() {
		return nestedContainer;
	}
}
