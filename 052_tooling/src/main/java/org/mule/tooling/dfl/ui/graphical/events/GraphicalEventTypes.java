/*
 * Event-type keys shared by the auto-mapping events and their handlers. Each key is typed by its
 * handler interface, which ties every event to its handler at compile time.
 */
package org.mule.tooling.dfl.ui.graphical.events;

import org.mule.tooling.utils.eventbus.EventType;

public class GraphicalEventTypes {

    public static final EventType<IAutoMappingActivation> ON_AUTO_MAPPING_ACTIVATION = EventType.id("ON_AUTO_MAPPING_ACTIVATION");

    public static final EventType<IAutoMappingClick> ON_AUTO_MAPPING_CLICK = EventType.id("ON_AUTO_MAPPING_CLICK");

}
