// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.api.collector;

public interface PricingStatsCollector {

  void startCollection();
}
