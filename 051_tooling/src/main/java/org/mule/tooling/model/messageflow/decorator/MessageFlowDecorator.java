/*
 * Wraps a Flow so lanes can be added to or removed from its lane list, firing a PROP_LANES event
 * after each call.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Flow;

public class MessageFlowDecorator extends EntityDecorator<Flow>
{
	public static final String PROP_LANES="lanes";

	public MessageFlowDecorator(Flow entity)
	{
		super(entity);
	}

	public void addLane(CompartmentLane lane)
	{
		getEntity().getLanes().add(lane);
		fireEvent(PROP_LANES);
	}

	public void removeLane(CompartmentLane lane)
	{
		// The event fires even when the lane was absent and nothing was removed.
		getEntity().getLanes().remove(lane);
		fireEvent(PROP_LANES);
	}
}
