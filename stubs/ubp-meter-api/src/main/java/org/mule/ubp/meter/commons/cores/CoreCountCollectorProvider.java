// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.commons.cores;

import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.collector.PricingStatsCollector;
import org.mule.ubp.meter.commons.InstrumentCollector;

/**
 * Makes the collector that reports the host's core count.
 */
public class CoreCountCollectorProvider {

  public PricingStatsCollector get(CollectorRegistry collectorRegistry) {
    return new InstrumentCollector(collectorRegistry, "core_count", "Cores available to the runtime", false,
                                   () -> Runtime.getRuntime().availableProcessors());
  }
}
