/*
 * Wraps an ElementPlaceholder so nodes can be added to or removed from its compartment lane
 * entries, firing a PROP_NODES event through the inherited fireEvent after each change.
 */
package org.mule.tooling.model.messageflow.decorator;

import javax.xml.bind.JAXBElement;

import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;

public class ElementPlaceholderDecorator extends EntityDecorator<ElementPlaceholder>
{
	public static final String PROP_NODES="patternTemplateNodes";

	public ElementPlaceholderDecorator(ElementPlaceholder entity)
	{
		super(entity);
	}

	public void addNode(MessageFlowNode node)
	{
		// The entry list holds JAXBElement wrappers, so the node is wrapped by MessageFlowFactory
		// before adding.
		JAXBElement<? extends MessageFlowEntity> entity=MessageFlowFactory.createEntity(node);
		getEntity().getCompartmentLaneEntries().add(entity);
		fireEvent(PROP_NODES);
	}

	public void removeNode(MessageFlowNode node)
	{
		JAXBElement<? extends MessageFlowEntity> toRemove=null;
		// Matches on the wrapped value with equals; if several entries match, only the last one
		// found is removed.
		for (JAXBElement<? extends MessageFlowEntity> current:getEntity().getCompartmentLaneEntries())
			if (current.getValue().equals(node))
				toRemove=current;
		// No event fires when nothing matched.
		if (toRemove!=null)
		{
			getEntity().getCompartmentLaneEntries().remove(toRemove);
			fireEvent(PROP_NODES);
		}
	}
}
