// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.ubp.meter.commons;

import org.mule.metrics.api.instrument.LongCounter;
import org.mule.metrics.api.instrument.LongGauge;
import org.mule.metrics.api.meter.Meter;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.collector.PricingStatsCollector;
import org.mule.ubp.meter.api.sampler.PricingSamplerTask;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskFactory;

import java.util.ServiceLoader;
import java.util.function.LongSupplier;

/**
 * A collector of one instrument: on start it asks the host's factory for a sampler task and registers
 * its instrument with it.
 */
public class InstrumentCollector implements PricingStatsCollector {

  private final CollectorRegistry registry;
  private final String name;
  private final String description;
  private final boolean counter;
  private final LongSupplier value;

  public InstrumentCollector(CollectorRegistry registry, String name, String description, boolean counter,
                             LongSupplier value) {
    this.registry = registry;
    this.name = name;
    this.description = description;
    this.counter = counter;
    this.value = value;
  }

  @Override
  public void startCollection() {
    PricingSamplerTaskFactory factory = ServiceLoader
        .load(PricingSamplerTaskFactory.class, Thread.currentThread().getContextClassLoader()).findFirst()
        .orElseThrow(() -> new IllegalStateException("No " + PricingSamplerTaskFactory.class.getSimpleName()));
    PricingSamplerTask task = factory.create(registry);
    Meter meter = () -> "ubp";
    if (counter) {
      task.registerForSampling(new Counter(meter));
    } else {
      task.registerForSampling(new Gauge(meter));
    }
  }

  private abstract class Base {

    private final Meter meter;

    Base(Meter meter) {
      this.meter = meter;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return description;
    }

    public String getUnit() {
      return "1";
    }

    public Meter getMeter() {
      return meter;
    }

    public long getValueAsLong() {
      return value.getAsLong();
    }
  }

  private class Counter extends Base implements LongCounter {

    Counter(Meter meter) {
      super(meter);
    }
  }

  private class Gauge extends Base implements LongGauge {

    Gauge(Meter meter) {
      super(meter);
    }
  }
}
