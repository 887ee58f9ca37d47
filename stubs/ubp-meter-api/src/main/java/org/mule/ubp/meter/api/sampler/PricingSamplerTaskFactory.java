// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.api.sampler;

import org.mule.ubp.meter.api.collector.CollectorRegistry;

/**
 * Supplied by the host of the collectors (found with ServiceLoader on the context class loader): makes
 * the task that samples and exports a collector's instruments.
 */
public interface PricingSamplerTaskFactory {

  PricingSamplerTask create(CollectorRegistry collectorRegistry);
}
