/*
 * Declares the two event type keys that bind POM change and deletion events to their handler
 * interfaces.
 */
package org.mule.tooling.maven.core;

import org.mule.tooling.utils.eventbus.EventType;

public class MavenCoreEventTypes {

	public static final EventType<PomDeletedEventHandler> POM_DELETED = EventType.id("POM_DELETED");
	public static final EventType<PomChangedEventHandler> POM_CHANGED = EventType.id("POM_CHANGED");

}
