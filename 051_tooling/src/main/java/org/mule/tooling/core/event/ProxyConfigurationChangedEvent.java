/*
 * Signals that the proxy configuration changed. It carries no data, so dispatch only calls
 * onProxyConfigurationChanged under ON_PROXY_CONFIGURATION_CHANGED.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ProxyConfigurationChangedEvent implements IEvent<IProxyConfigurationChangedListener> {

    @Override
    public EventType<IProxyConfigurationChangedListener> getAssociatedType() {
        return CoreEventTypes.ON_PROXY_CONFIGURATION_CHANGED;
    }

    @Override
    public void dispatch(IProxyConfigurationChangedListener handler) {
        handler.onProxyConfigurationChanged();
    }
}
