/*
 * Typed keys for the authentication events. Each key's type parameter fixes the listener interface
 * that handlers registered under it must implement.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.EventType;

public interface AuthenticationEventTypes {
    //AUTHENTICATION TYPES
    EventType<ICurrentUserChangedListener> ON_CURRENT_USER_CHANGED = EventType.id("ON_CURRENT_USER_CHANGED");
    EventType<ICleanUserPreferenceListener> DELETE_ALL_AUTH_USERS = EventType.id("DELETE_ALL_AUTH_USERS");
    EventType<IOnPremStatusChanged> ON_ONPREM_CHANGED = EventType.id("ON_ONPREM_CHANGED");
    EventType<IUpdateRegionServicesUrlListener> UPDATE_REGION_URL = EventType.id("UPDATE_REGION_URL");
}
