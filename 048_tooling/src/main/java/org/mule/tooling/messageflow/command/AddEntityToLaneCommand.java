/*
 * Adds an entity to a compartment lane, and undo removes it again. When an endpoint is added,
 * execution also records an "ELEMENT_DROPPED" analytics event tagged with the endpoint's type.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

/**
 * Command to add an entity to a compartment lane.
 * 
 */
public class AddEntityToLaneCommand extends Command {

	private CompartmentLaneDecorator<?> lane;

	private MessageFlowEntity entity;

	public AddEntityToLaneCommand(CompartmentLaneDecorator<?> laneDecorator, MessageFlowEntity entity) {
		this.lane = laneDecorator;
		this.entity = entity;
	}

	public void execute() {
		getLaneDecorator().addEntity(getEntity());
		notifyUsage();
	}

	private void notifyUsage() {
		// Only EndpointNode entities are tracked; other entities are added without any analytics
		// record.
		if (getEntity() instanceof EndpointNode) {
			String type = ((EndpointNode) getEntity()).getType();
			AnalyticsRecordsFactory.withCurrentMuleProject("ELEMENT_DROPPED")
					.addMetadata("name", type)
					.track();
		}
	}

	public void undo() {
		// Undo removes the entity but leaves any analytics event already sent.
		getLaneDecorator().removeEntity(getEntity());
	}

	public CompartmentLaneDecorator<?> getLaneDecorator() {
		return lane;
	}

	public MessageFlowEntity getEntity() {
		return entity;
	}
}
