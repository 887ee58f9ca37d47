/*
 * Declares three typed event-bus ids, each pairing a string id with the listener interface that
 * receives it, for parameter removal, parameter modification and refresh requests.
 */
package org.mule.tooling.rest.consumer;

import org.mule.tooling.rest.consumer.events.IParameterModifiedListener;
import org.mule.tooling.rest.consumer.events.IParameterRemovedListener;
import org.mule.tooling.rest.consumer.events.IRefreshRequest;
import org.mule.tooling.utils.eventbus.EventType;

public class HttpConnectorEventTypes
{

    public static final EventType<IParameterRemovedListener> ON_PARAMETER_REMOVED = EventType.id("ON_HTTP_PARAMETER_REMOVED");
    public static final EventType<IParameterModifiedListener> ON_PARAMETER_MODIFIED = EventType.id("ON_HTTP_PARAMETER_MODIFIED");
    public static final EventType<IRefreshRequest> ON_REFRESH_REQUESTED = EventType.id("ON_HTTP_PARAMETER_REQUEST_REFRESH");

}
