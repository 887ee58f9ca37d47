/*
 * Holds the two event-type keys that link pom events on the event bus to their handler interfaces.
 */
package org.mule.tooling.maven.core.event;

import org.mule.tooling.utils.eventbus.EventType;

public class MavenCoreEventTypes
{

    public static final EventType<PomDeletedEventHandler> POM_DELETED = EventType.id("POM_DELETED");

    public static final EventType<PomChangedEventHandler> POM_CHANGED = EventType.id("POM_CHANGED");

}
