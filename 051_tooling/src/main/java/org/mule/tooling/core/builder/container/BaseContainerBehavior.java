package org.mule.tooling.core.builder.container;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GraphicalContainer;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Shared helpers for container behaviors. One helper places built entities into a nested
 * container; the other builds one entity per DOM element.
 */
public abstract class BaseContainerBehavior implements ContainerBehavior
{
	/**
	 * Adds a list of message flow entities in a given container.
	 * 
	 * @param entities
	 *            the message flow entities to add
	 * @param container
	 *            the container to which the entities belong
	 * @param nestedContainer
	 *            the nested container in which to add the entities
	 */
	protected void addEntitiesToNestedContainer(List<MessageFlowEntity> entities,
			Container container, NestedContainer nestedContainer) {
		// Elements are collected in the same order as their entities are added, so the virtual
		// node config follows the lane order.
		List<IElementWrapper> elementWrappers = new ArrayList<IElementWrapper>(entities.size());
		for (MessageFlowEntity entity : entities)
	    {
	    	nestedContainer.getCompartmentLaneEntries().add(entity);
	    	elementWrappers.add(entity.getElement());
	    }

	    // Only a graphical container backed by a configurable element gets a virtual node config.
	    // Otherwise the entities are only added to the lane.
	    if (nestedContainer instanceof GraphicalContainer && nestedContainer.getElement() instanceof IConfigurableElement)
	    {
	    	IConfigurableElement configurableElement = (IConfigurableElement) nestedContainer.getElement();
	    	configurableElement.setVirtualNodeConfig(container.getElement(), elementWrappers);
	    }
	}

	/**
	 * Returns a message flow entity for the specified element.
	 * 
	 * @param element
	 *            the DOM model representation of the element
	 * @param muleToFlowTransformer
	 *            the transformer from Mule XML to the flow model
	 * @param muleConfiguration
	 *            the Mule configuration
	 * @param runtimeVersion
	 *            the version of Mule runtime
	 * @return the populated messageflow entity
	 */
	protected MessageFlowEntity getEntity(IElementWrapper element, MuleToFlowTransformer muleToFlowTransformer,
			MuleConfiguration muleConfiguration, String runtimeVersion) {
		// The definition is resolved for the given runtime version and then passed to the
		// transformer together with the element.
		NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
		MessageFlowEntity entity = muleToFlowTransformer.getPopulatedNode(element, muleConfiguration, def,
				runtimeVersion);
		return entity;
	}
}
