package org.mule.tooling.core.preferences;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Fired after a confirmed region change; dispatch calls each registered listener's hook.
 */
public class UpdateRegionServicesUrlsEvent implements IEvent<IUpdateRegionServicesUrlListener> {

  @Override
  public EventType<IUpdateRegionServicesUrlListener> getAssociatedType() {
    return AuthEventType.UPDATE_REGION_URL;
  }

  @Override
  public void dispatch(IUpdateRegionServicesUrlListener handler) {
    handler.onUpdateRegionServiceUrl();
  }

}
