/*
 * Handler for the region URL update event, which carries no data.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IUpdateRegionServicesUrlListener extends IEventHandler {
    void onUpdateRegionServiceUrl();
}
