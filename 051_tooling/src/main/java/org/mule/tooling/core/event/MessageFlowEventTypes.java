/*
 * Holds the bus event types for message-flow events, one constant per listener interface; each
 * event's getAssociatedType returns one of these, and that choice picks the listeners that receive
 * the event.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.EventType;

public class MessageFlowEventTypes {

	/**
	 * Each id string repeats the name of its constant.
	 */
	public static final EventType<IMessageFlowEntityDeletedEventListener> ON_MESSAGE_FLOW_ENTITY_DELETED = EventType
			.id("ON_MESSAGE_FLOW_ENTITY_DELETED");
	public static final EventType<IMessageFlowEntityEditedListener> ON_MESSAGE_FLOW_ENTITY_EDITED = EventType
			.id("ON_MESSAGE_FLOW_ENTITY_EDITED");
	public static final EventType<IMessageFlowEntityMovedListener> ON_MESSAGE_FLOW_ENTITY_MOVED = EventType
			.id("ON_MESSAGE_FLOW_ENTITY_MOVED");
	public static final EventType<IMuleConfigurationValidatedListener> ON_MULE_CONFIGURATION_VALIDATED = EventType
			.id("ON_MULE_CONFIGURATION_VALIDATED");
	public static final EventType<IMetadataKeyFieldEditorEditedListener> ON_METADATA_KEY_FIELD_EDITOR_EDITED = EventType
			.id("ON_METADATA_KEY_FIELD_EDITOR_EDITED");

}
