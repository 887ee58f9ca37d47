/*
 * Wraps a PatternTemplate so lanes can be added to or removed from its lane list, firing a
 * PROP_LANES event after each call.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.PatternTemplate;

public class PatternTemplateDecorator extends EntityDecorator<PatternTemplate>
{
	public static final String PROP_LANES="lanes";

	public PatternTemplateDecorator(PatternTemplate entity)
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
		// The event fires even if the lane was not in the list and nothing changed.
		getEntity().getLanes().remove(lane);
		fireEvent(PROP_LANES);
	}
}
