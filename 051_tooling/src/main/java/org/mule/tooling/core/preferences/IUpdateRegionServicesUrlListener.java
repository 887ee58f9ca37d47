package org.mule.tooling.core.preferences;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IUpdateRegionServicesUrlListener extends IEventHandler {

  /**
   * Runs after a region change is confirmed and the new region is stored.
   */
  void onUpdateRegionServiceUrl();

}
