/*
 * Holds the event type identifier under which ArtifactsBuiltEvent is dispatched.
 */
package org.mule.tooling.platform.builder.events;

import org.mule.tooling.utils.eventbus.EventType;

public class BuilderEvents {

  public static final EventType<IArtifactsBuiltListener> ON_ARTIFACTS_BUILT = EventType.id("ON_ARTIFACTS_BUILT");

}
