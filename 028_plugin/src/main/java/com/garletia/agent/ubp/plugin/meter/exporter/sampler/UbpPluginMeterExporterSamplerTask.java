/*
 * Turns registered long counters and long gauges into telemetry reports each time sample() is
 * called. Registration records each instrument once in a concurrent map with a starting value and
 * declares it to the reporter. Sampling reports counters as the change since their stored reading
 * and gauges as their stored reading, then stores the current reading for the next round. Each
 * report carries the meter's attributes plus a fixed set of values from the collector registry. A
 * failure on one instrument is logged with application context and does not stop the others.
 */
package com.garletia.agent.ubp.plugin.meter.exporter.sampler;

import com.garletia.ingestion.telemetry.TelemetryReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.mule.metrics.api.instrument.Instrument;
import org.mule.metrics.api.instrument.LongCounter;
import org.mule.metrics.api.instrument.LongGauge;
import org.mule.metrics.api.instrument.LongUpDownCounter;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.sampler.PricingSamplerTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UbpPluginMeterExporterSamplerTask implements PricingSamplerTask {

  private static final String ERROR_UPDATING_INSTRUMENT_TEMPLATE = "Error while trying to update instrument [{}] of meter [{}] with context [{}]";
  private static final String ERROR_SAMPLING_INSTRUMENTS = "Error while trying to sample instruments.";
  private static final String SAMPLING_REGISTERED_INSTRUMENTS = "Sampling registered instruments.";
  private static final String UPDATING_INSTRUMENT = "Updating {} instrument {} from meter {}";
  private static final String LONG_GAUGE = "Long Gauge";
  private static final String LONG_COUNTER = "Long Counter";

  private static final Logger LOGGER = LoggerFactory.getLogger(UbpPluginMeterExporterSamplerTask.class);
  public static final String VALUE_IS = "Value is: {}";
  public static final String ATTRIBUTES_ARE = "Attributes are: {}";

  /**
   * Registry keys copied into every measurement's attributes; a non-null registry value replaces a
   * meter attribute with the same key.
   */
  private static final List<String>
      REGISTRY_ATTRIBUTE_KEYS = Arrays.asList("asset_id", "mulesoft.ingest.group", "mulesoft.asset.sideloaded",
                                              "application_name");
  private final CollectorRegistry collectorRegistry;
  /**
   * Maps each registered counter to the reading taken at the previous sample, starting at 0, so
   * the first report sends the full reading.
   */
  private final Map<LongCounter, Long> longCounterMap = new ConcurrentHashMap<>();
  /**
   * Maps each gauge to the reading that the next sample reports, starting with its reading at
   * registration.
   */
  private final Map<LongGauge, Long> longGaugeMap = new ConcurrentHashMap<>();
  private final TelemetryReporter telemetryReporter;

  public UbpPluginMeterExporterSamplerTask(TelemetryReporter telemetryReporter, CollectorRegistry collectorRegistry) {
    this.telemetryReporter = telemetryReporter;
    this.collectorRegistry = collectorRegistry;
  }

  @Override
  public void sample() {
    try {
      // Counters are processed before gauges within one locked pass; the outer catch only logs, so
      // the caller's scheduling is not disturbed.
      synchronized (longCounterMap) {
        LOGGER.debug(SAMPLING_REGISTERED_INSTRUMENTS);
        updateLongCounters();
        updateLongGauges();
      }
    } catch (Exception e) {
      LOGGER.error(ERROR_SAMPLING_INSTRUMENTS, e);
    }
  }

  private void updateLongGauges() {
    // Iterating a ConcurrentHashMap while putting into it is allowed; a put on an existing key
    // replaces its value without breaking the loop.
    longGaugeMap.forEach((longGauge, value) -> failsafeInstrumentUpdate(instrument -> {
      LOGGER.debug(UPDATING_INSTRUMENT, LONG_GAUGE, instrument.getName(), instrument.getMeter().getName());
      final Map<String, Object> attributes = resolveMeasurementAttributes(longGauge);
      LOGGER.debug(VALUE_IS, value);
      LOGGER.debug(ATTRIBUTES_ARE, attributes.keySet());
      ClassLoader tccl = Thread.currentThread().getContextClassLoader();
      try {
        // The reporter call runs with this class's loader as context loader, and the finally
        // restores the caller's loader even when the call throws.
        Thread.currentThread().setContextClassLoader(UbpPluginMeterExporterSamplerTask.class.getClassLoader());
        telemetryReporter.setLongGauge(longGauge.getName(), value, attributes);
      } finally {
        Thread.currentThread().setContextClassLoader(tccl);
      }
      // The reported value is the stored one, and the current reading is kept for the next sample,
      // so a gauge is reported one round late; if the report throws, this put is skipped and the
      // old value stays.
      longGaugeMap.put(longGauge, longGauge.getValueAsLong());
    }, longGauge));
  }

  private void updateLongCounters() {
    longCounterMap.forEach((longCounter, previousValue) -> {
      failsafeInstrumentUpdate(instrument -> {
        // The returned absolute reading becomes the baseline; if reporting throws, the put is
        // skipped and the next delta covers both intervals.
        longCounterMap.put(instrument, sampleAndIncreaseMetric(previousValue, instrument));
      }, longCounter);
    });
  }

  /**
   * Example: previous 5 and current reading 12 give a delta of 7 sent to the reporter, and 12 is
   * returned to be stored.
   */
  private long sampleAndIncreaseMetric(Long previousValue, LongCounter instrument) {
    LOGGER.debug(UPDATING_INSTRUMENT, LONG_COUNTER, instrument.getName(), instrument.getMeter().getName());
    long sampledValue = instrument.getValueAsLong();
    long delta = sampledValue - previousValue;
    final Map<String, Object> attributes = resolveMeasurementAttributes(instrument);
    LOGGER.debug(VALUE_IS, delta);
    LOGGER.debug(ATTRIBUTES_ARE, attributes.keySet());
    ClassLoader tccl = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(UbpPluginMeterExporterSamplerTask.class.getClassLoader());
      telemetryReporter.incrementLongCounter(instrument.getName(), delta, attributes);
    } finally {
      Thread.currentThread().setContextClassLoader(tccl);
    }
    return sampledValue;
  }

  @Override
  public void registerForSampling(LongCounter longCounter) {
    synchronized (longCounterMap) {
      // A duplicate registration is ignored, so the reporter sees each counter declared once and
      // its baseline is not reset.
      if (!longCounterMap.containsKey(longCounter)) {
        longCounterMap.put(longCounter, 0L);
        telemetryReporter.registerLongCounter(longCounter.getName(), longCounter.getDescription(), longCounter.getUnit());
      }
    }
  }

  @Override
  public void registerForSampling(LongGauge longGauge) {
    synchronized (longGaugeMap) {
      if (!longGaugeMap.containsKey(longGauge)) {
        longGaugeMap.put(longGauge, longGauge.getValueAsLong());
        telemetryReporter.registerLongGauge(longGauge.getName(), longGauge.getDescription(), longGauge.getUnit());
      }
    }
  }

  @Override
  public synchronized void registerForSampling(LongUpDownCounter longUpDownCounter) {
    // Up-down counters are always rejected.
    throw new UnsupportedOperationException("Up Down Counters are not supported");
  }

  @Override
  public synchronized void dispose() {}

  /**
   * Catches per instrument, so one failing instrument leaves the rest of the loop running.
   */
  private <T extends Instrument> void failsafeInstrumentUpdate(Consumer<T> instrumentUpdate, T instrument) {
    try {
      instrumentUpdate.accept(instrument);
    } catch (Exception e) {
      String applicationName = (String) collectorRegistry.get("application_name");
      String assetId = (String) collectorRegistry.get("asset_id");
      String contextInfo = buildApplicationContext(applicationName, assetId);
      LOGGER.error(ERROR_UPDATING_INSTRUMENT_TEMPLATE,
                   instrument.getName(),
                   instrument.getMeter().getName(),
                   contextInfo,
                   e);
    }
  }

  /**
   * Example: application "app" and asset null give "with application [app]"; both set give "with
   * application [app] with assetId [x]"; both null give an empty string.
   */
  String buildApplicationContext(@Nullable String applicationName, @Nullable String assetId) {
    StringBuilder context = new StringBuilder();
    if (applicationName != null || assetId != null) {
      if (applicationName != null) {
        context.append(" with application [").append(applicationName).append("]");
      }

      if (assetId != null) {
        context.append(" with assetId [").append(assetId).append("]");
      }
    }
    // The trim removes the leading space added by the first appended part.
    return context.toString().trim();
  }

  private Map<String, Object> resolveMeasurementAttributes(Instrument instrument) {
    Map<String, Object> attributes = new HashMap<>();
    // Meter attributes go in first, so the registry values added next take precedence on equal
    // keys.
    instrument.getMeter().forEachAttribute(attributes::put);
    REGISTRY_ATTRIBUTE_KEYS.forEach((key) -> addAttributeIfPresentInRegistry(attributes, key));
    return attributes;
  }

  private void addAttributeIfPresentInRegistry(Map<String, Object> attributes, String key) {
    Optional<Object> value = Optional.ofNullable(collectorRegistry.get(key));
    value.ifPresent(o -> attributes.put(key, o));
  }

}
