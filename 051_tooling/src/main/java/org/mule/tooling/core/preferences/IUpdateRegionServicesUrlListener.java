package org.mule.tooling.core.preferences;

/**
 * Listener of {@link AuthEventType#UPDATE_REGION_URL}. It is the {@code core.auth} listener under another name:
 * that event type is the same instance as {@code AuthenticationEventTypes.UPDATE_REGION_URL}, and the events of
 * both packages dispatch to the {@code core.auth} interface.
 */
public interface IUpdateRegionServicesUrlListener extends org.mule.tooling.core.auth.IUpdateRegionServicesUrlListener {

  /**
   * Runs after a region change is confirmed and the new region is stored.
   */
  @Override
  void onUpdateRegionServiceUrl();
}
