/*
 * Distributes a batch step's child elements between two nested containers, taken from the
 * container definition's graphical container list. Each element is resolved to its module
 * definition for the runtime version and turned into a populated node. That node is then tested
 * with isBatchAggregator. Aggregator elements go to the container at index 1 and every other
 * element to the one at index 0. Each add appends to the chosen compartment lane, so source order
 * is kept within each container.
 */
package org.mule.tooling.ui.modules.core.container;

import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.container.BaseContainerBehavior;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class BatchStepContainerBehaviour extends BaseContainerBehavior
{
    /**
     * Positions in the definition's graphical container list; the definition must list the step
     * processors first and the aggregator second.
     */
    private static final int BATCH_AGGREGATOR_GRAPHICAL_CONTAINER = 1;
    private static final int BATCH_STEP_PROCESSORS_GRAPHICAL_CONTAINER = 0;

    @Override
    public void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer)
    {
        // Both nested containers are fetched once before the loop and reused for every element.
        NestedContainer batchProcessors = getBatchStepProcessorsContainer(container, containerDefinition);
        NestedContainer batchAggregator = getBatchAggregatorProcessorsContainer(container, containerDefinition);
        for (IElementWrapper element: elements)
        {
            MessageFlowEntity populatedNode = getPopulatedNode(muleToFlowTransformer, element, muleConfiguration, runtimeVersion);
            //FIXME: this is kind of annoying. The populated node now is created 2 times. One in the boolean check below plus one in the addToContainer. It'd be better just create once.

            if (MessageFlowUtils.isBatchAggregator(populatedNode))
            {
                // Every aggregator element is routed here, so several aggregators end up in the
                // same container in source order.
                addToContainer(element, batchAggregator, muleToFlowTransformer, runtimeVersion, muleConfiguration);
            }
            else
            {
                addToContainer(element, batchProcessors, muleToFlowTransformer, runtimeVersion, muleConfiguration);

            }
        }

    }

    /**
     * Resolves the element's definition for the given runtime version and asks the transformer to
     * build a fully populated node from it.
     */
    private MessageFlowEntity getPopulatedNode(MuleToFlowTransformer muleToFlowTransformer, IElementWrapper element, MuleConfiguration muleConfiguration, String runtimeVersion)
    {
        NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
        MessageFlowEntity entity = muleToFlowTransformer.getPopulatedNode(element, muleConfiguration, def, runtimeVersion);
        return entity;
    }

    private void addToContainer(IElementWrapper element, NestedContainer container, MuleToFlowTransformer muleToFlowTransformer, String runtimeVersion, MuleConfiguration muleConfiguration)
    {
        NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
        MessageFlowEntity entity = muleToFlowTransformer.getPopulatedNode(element, muleConfiguration, def, runtimeVersion);
        // Appends straight to the compartment lane entries instead of going through
        // addEntitiesToNestedContainer as the other container behaviours do.
        container.getCompartmentLaneEntries().add(entity);
    }

    private NestedContainer getBatchStepProcessorsContainer(Container container, ContainerDefinition containerDefinition)
    {
        return getNestedContainer(container, containerDefinition, BATCH_STEP_PROCESSORS_GRAPHICAL_CONTAINER);
    }

    private NestedContainer getBatchAggregatorProcessorsContainer(Container container, ContainerDefinition containerDefinition)
    {
        return getNestedContainer(container, containerDefinition, BATCH_AGGREGATOR_GRAPHICAL_CONTAINER);
    }

    /**
     * The int parameter selects the graphical container definition by position, whichever
     * container is wanted. An index past the list's end throws IndexOutOfBoundsException. The
     * nested container is then looked up by that definition's id.
     */
    private NestedContainer getNestedContainer(Container container, ContainerDefinition containerDefinition, int batchStepProcessorsGraphicalContainer)
    {
        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        GraphicalContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(batchStepProcessorsGraphicalContainer);
        NestedContainer outboundContainer = container.getNestedContainer(outboundContainerDef.getId());
        return outboundContainer;
    }

}
