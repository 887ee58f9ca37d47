/*
 * Declares the event type with id UPDATE_REGION_URL, whose listeners are
 * IUpdateRegionServicesUrlListener.
 */
package org.mule.tooling.core.preferences;

import org.mule.tooling.utils.eventbus.EventType;

public interface AuthEventType {

  EventType<IUpdateRegionServicesUrlListener> UPDATE_REGION_URL = EventType.id("UPDATE_REGION_URL");
}
