// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.api.sampler;

public interface PricingSamplerTaskManager {

  void addPricingSampler(String name, PricingSamplerTask pricingSamplerTask);

  void removePricingSamplerFor(String artifactName);

  void startSampling();

  void stopSampling();
}
