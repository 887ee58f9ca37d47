/*
 * Creates empty flow and sub-flow containers for a configuration. Each method looks up the
 * container definition and builds a transformer context from the design context's project. It then
 * has MessageFlowFactory create the container.
 */
package org.mule.tooling.messageflow.util;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.ContainerDefinition;

public class FlowContainerUtils {
	
	/**
	 * Uses the definition registered under the flow identifier; the cast assumes it is a
	 * ContainerDefinition.
	 */
	public static Container createFlow(MuleConfiguration muleConfiguration){
		ContainerDefinition containerDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");
		IFlowTransformerContext context = NewFlowTransformerContext
				.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
		Container container = MessageFlowFactory.createContainer(context,muleConfiguration, containerDefinition);
		return container;
	}
	
	/**
	 * Same as createFlow but with the sub-flow definition, so the two differ only in the
	 * identifier looked up.
	 */
	public static Container createSubflow(MuleConfiguration muleConfiguration){
		ContainerDefinition containerDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/sub-flow");
		IFlowTransformerContext context = NewFlowTransformerContext
				.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
		Container container = MessageFlowFactory.createContainer(context,muleConfiguration, containerDefinition);
		return container;
	}

}
