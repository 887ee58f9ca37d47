/*
 * Sorts a flow's child elements into three nested containers for source, processors and error
 * handling. Each element becomes an entity, and a single pass classifies the entities in source
 * order. The first message source goes to the source list. Entities are then appended to the
 * processors list until an exception strategy appears. From that point every entity goes to the
 * error handling list. The three lists are added to their containers afterwards, and the error
 * handling container gets a name showing its handler reference when it has no child elements.
 */
package org.mule.tooling.ui.modules.core.container;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.builder.container.BaseContainerBehavior;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;

public class FlowContainerBehavior  extends BaseContainerBehavior {

    /**
     * The first two indices select graphical container definitions; the third selects from the
     * nested container definitions instead.
     */
    private static final int SOURCE_NESTED_CONTAINER_INDEX = 0;
    private static final int PROCESS_NESTED_CONTAINER_INDEX = 1;
    private static final int ERROR_HANDLING_NESTED_CONTAINER_INDEX = 2;

    /**
     * When an empty error handling element carries this attribute, its value is appended to the
     * text below to label the container.
     */
    private static final String ERROR_HANDLING_REF = "ref";
    private static final String ERROR_HANDLER_TEXT_REF = "Error handler reference: ";

	@Override public void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer)
	{
		NestedContainer inputContainer = getSourceContainer(container, containerDefinition);
		NestedContainer processContainer = getProcessorsContainer(container, containerDefinition);
        NestedContainer exceptionContainer = getExceptionStrategyContainer(container, containerDefinition);
        List<MessageFlowEntity> inputEntities = new ArrayList<MessageFlowEntity>();
        List<MessageFlowEntity> processEntities = new ArrayList<MessageFlowEntity>();
        List<MessageFlowEntity> exceptionEntities = new ArrayList<MessageFlowEntity>();
        for(IElementWrapper element : elements)
        {
            MessageFlowEntity entity = getEntity(element, muleToFlowTransformer, muleConfiguration, runtimeVersion);
            // Only the first message source fills the source container; a later source goes with
            // the processors, or with error handling once that list has started.
            if (ModelUtils.isMessageSource(entity))
            {
                if(inputEntities.isEmpty())
                    inputEntities.add(entity);
                else if(exceptionEntities.isEmpty())
                    processEntities.add(entity);
                else
                    exceptionEntities.add(entity);
            }
            else if (MessageFlowUtils.isExceptionStrategy(entity))
            {
                exceptionEntities.add(entity);
            }
            else if(!exceptionEntities.isEmpty())
                exceptionEntities.add(entity);
            else
                processEntities.add(entity);
        }

        // Entities are collected fully before any is added, so each container receives its whole
        // list in source order in one call.
        addEntitiesToNestedContainer(inputEntities, container, inputContainer);
        addEntitiesToNestedContainer(processEntities, container, processContainer);
        addEntitiesToNestedContainer(exceptionEntities, container, exceptionContainer);
	}

	private NestedContainer getSourceContainer(Container container, ContainerDefinition containerDefinition)
	{
		List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
		GraphicalContainerDefinition inboundContainerDef = graphicalContainerDefinitions.get(SOURCE_NESTED_CONTAINER_INDEX);
		return container.getNestedContainer(inboundContainerDef.getId());
	}

	private NestedContainer getProcessorsContainer(Container container, ContainerDefinition containerDefinition)
	{
		List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
		GraphicalContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(PROCESS_NESTED_CONTAINER_INDEX);
		return container.getNestedContainer(outboundContainerDef.getId());
	}

    private NestedContainer getExceptionStrategyContainer(Container container, ContainerDefinition containerDefinition)
    {
        // Index 2 is read from the nested container definitions, not the graphical list used by
        // the other two getters.
        List<NestedContainerDefinition> graphicalContainerDefinitions = containerDefinition.getNestedContainerDefinitions();
        NestedContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(ERROR_HANDLING_NESTED_CONTAINER_INDEX);
        NestedContainer outboundContainer = container.getNestedContainer(outboundContainerDef.getId());

        // Only an error handling element without children gets labelled; one with children keeps
        // its name.
        if(outboundContainer.getElement().getChildElements().isEmpty())
        {
            IAttributeListWrapper attributes = outboundContainer.getElement().getAttributes();
            for(IAttributeWrapper attribute : attributes )
            {
                if(attribute.getName().equals(ERROR_HANDLING_REF))
                {
                    // E.g. ref="handler1" names the container "Error handler reference: handler1";
                    // if several attributes were named ref, the last one would win.
                    outboundContainer.setName(new StringBuilder().append(ERROR_HANDLER_TEXT_REF).append(attribute.getText()).toString());
                }
            }
            // Both branches return the same container; the branch only decides whether it is
            // renamed first.
            return outboundContainer;
        }
        return outboundContainer;
    }

}
