/*
 * Contract for placing a container's child XML elements into the container's flow model, given the
 * container definition, configuration, runtime version and the transformer that builds each
 * entity.
 */
package org.mule.tooling.core.builder.container;

import java.util.List;

import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.ContainerDefinition;

public interface ContainerBehavior
{

	/**
	 * Implementations receive the already collected child elements and attach the entities built
	 * from them to the given container.
	 */
	void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer);
}
