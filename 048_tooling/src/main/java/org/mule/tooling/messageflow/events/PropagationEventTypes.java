/*
 * Event type constants for the metadata propagation lifecycle: start, finish and refresh request,
 * each bound to its own listener interface.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.utils.eventbus.EventType;

public class PropagationEventTypes {

    public static final EventType<IMetadataPropagationStartedListener> ON_METADATA_PROPAGATION_STARTED = EventType.id("ON_METADATA_PROPAGATION_STARTED");
    public static final EventType<IMetadataPropagationFinishedListener> ON_METADATA_PROPAGATION_FINISHED = EventType.id("ON_METADATA_PROPAGATION_FINISHED");
    /**
     * The constant name and its id string match each other, though both say request where the
     * listener says refresh.
     */
    public static final EventType<IMetadataPropagationRefreshRequestedListener> ON_METADATA_PROPAGATION_REQUEST_REQUESTED = EventType.id("ON_METADATA_PROPAGATION_REQUEST_REQUESTED");

}
