package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.mule.tooling.utils.eventbus.EventType;

public class PropagationEventTypes {

	/**
	 * Fired when a propagation job ends, carrying actual and expected input and output metadata.
	 */
	public static final EventType<IMetadataPropagationFinishedListener> ON_METADATA_PROPAGATION_FINISHED = EventType.id("ON_METADATA_PROPAGATION_FINISHED");

}
