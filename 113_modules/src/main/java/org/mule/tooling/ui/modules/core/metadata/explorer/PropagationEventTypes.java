package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.mule.tooling.utils.eventbus.EventType;

public class PropagationEventTypes {

	/**
	 * Fired when a propagation job ends, carrying actual and expected input and output metadata.
	 * Its id is its own: event types are interned by id, and the message flow's
	 * ON_METADATA_PROPAGATION_FINISHED dispatches a PropagationInfo to another listener type.
	 */
	public static final EventType<IMetadataPropagationFinishedListener> ON_METADATA_PROPAGATION_FINISHED = EventType.id("ON_METADATA_EXPLORER_PROPAGATION_FINISHED");

}
