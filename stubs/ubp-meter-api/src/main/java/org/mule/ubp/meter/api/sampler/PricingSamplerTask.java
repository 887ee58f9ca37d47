// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.api.sampler;

import org.mule.metrics.api.instrument.LongCounter;
import org.mule.metrics.api.instrument.LongGauge;
import org.mule.metrics.api.instrument.LongUpDownCounter;

public interface PricingSamplerTask {

  void sample();

  void registerForSampling(LongCounter longCounter);

  void registerForSampling(LongGauge longGauge);

  void registerForSampling(LongUpDownCounter longUpDownCounter);

  void dispose();
}
