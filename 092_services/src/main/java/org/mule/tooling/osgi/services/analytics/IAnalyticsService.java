/*
 * Contract for handing analytics records over through a single track call.
 */
package org.mule.tooling.osgi.services.analytics;

public interface IAnalyticsService {

  public void track(IAnalyticsRecord record);

}
