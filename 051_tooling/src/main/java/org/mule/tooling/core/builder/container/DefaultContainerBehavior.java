/*
 * Puts every child element of a container into one default nested container, the one whose id
 * matches the first graphical container definition. Each element is turned into a flow entity
 * through the inherited lookup: node definition resolved for the runtime version, then populated
 * by the transformer. The entities are then appended in element order by the inherited helper,
 * which also records the virtual node config when the target is graphical and configurable.
 */
package org.mule.tooling.core.builder.container;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;

public class DefaultContainerBehavior extends BaseContainerBehavior implements ContainerBehavior
{
	@Override
	public void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer)
	{
		// Nothing to place, so the container is left untouched.
		if (elements.isEmpty())
        {
        	return;
        }

        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        // Without a graphical definition there is no nested container id to target.
        if (graphicalContainerDefinitions.isEmpty())
        {
        	return;
        }

        // Only the first definition is used; any further graphical definitions receive no elements
        // here.
        GraphicalContainerDefinition firstGraphicalContainerDefinition = graphicalContainerDefinitions.get(0);
        NestedContainer defaultNestedContainer = container.getNestedContainer(firstGraphicalContainerDefinition.getId());

        List<MessageFlowEntity> entities = new ArrayList<MessageFlowEntity>(elements.size());
        for (IElementWrapper element : elements)
        {
        	MessageFlowEntity entity = getEntity(element, muleToFlowTransformer, muleConfiguration, runtimeVersion);

    		entities.add(entity);
        }
        // Entities keep the order of the incoming elements.
        addEntitiesToNestedContainer(entities, container, defaultNestedContainer);
        
	}

}
