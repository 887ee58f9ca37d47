// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.commons.pricing;

import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.collector.PricingStatsCollector;
import org.mule.ubp.meter.commons.InstrumentCollector;

/**
 * Makes the collector that counts an application's processed events.
 */
public class PricingCollectorProvider {

  public PricingStatsCollector pricingStatsCollector(AllStatistics allStatistics, CollectorRegistry collectorRegistry) {
    return new InstrumentCollector(collectorRegistry, "invocation_count", "Events processed by the application", true,
                                   () -> allStatistics.getApplicationStatistics().getProcessedEvents());
  }
}
