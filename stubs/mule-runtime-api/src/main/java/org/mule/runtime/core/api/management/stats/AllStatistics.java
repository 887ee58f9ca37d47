// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.management.stats;

public class AllStatistics {

  private final FlowConstructStatistics applicationStatistics = new FlowConstructStatistics();

  public FlowConstructStatistics getApplicationStatistics() {
    return applicationStatistics;
  }
}
