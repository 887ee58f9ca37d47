/*
 * Announces that a message-flow entity was edited, keeping the properties it had before, so
 * listeners can compare them with the entity's current state; dispatch passes the three stored
 * values to onMessageFlowEntityEdited.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MessageFlowEntityEditedEvent implements IEvent<IMessageFlowEntityEditedListener> {

	private IMuleProject project;
	private MessageFlowEntity entity;
	/**
	 * Stored as passed, without a copy, so it holds the old values only if the caller passed a
	 * separate collection.
	 */
	private IReadOnlyPropertyCollection previousProperties;

	public MessageFlowEntityEditedEvent(IMuleProject project, MessageFlowEntity entity, IReadOnlyPropertyCollection previousProperties) {
		this.project = project;
		this.entity = entity;
		this.previousProperties = previousProperties;
	}

	public EventType<IMessageFlowEntityEditedListener> getAssociatedType() {
		return MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_EDITED;
	}

	@Override
	public void dispatch(IMessageFlowEntityEditedListener handler) {
		handler.onMessageFlowEntityEdited(project, entity, previousProperties);
	}
}
