/*
 * Event-bus event of the UPDATE_REGION_URL type that carries no data; dispatching it only calls
 * onUpdateRegionServiceUrl on the handler it is given.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class UpdateRegionServicesUrlsEvent implements IEvent<IUpdateRegionServicesUrlListener> {

    @Override
    public EventType<IUpdateRegionServicesUrlListener> getAssociatedType() {
        return AuthenticationEventTypes.UPDATE_REGION_URL;
    }

    @Override
    public void dispatch(IUpdateRegionServicesUrlListener handler) {
        handler.onUpdateRegionServiceUrl();
    }

}
