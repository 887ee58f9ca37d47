/*
 * Adapts a collector registry to the pricing meter exporter configuration: string lookups go to
 * the registry stored by setContextParameters, and the name reported is always "default".
 */
package com.garletia.agent.ubp.meter.exporter;

import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.configuration.PricingMeterExporterConfiguration;

public class UbpPluginMeterExporterConfiguration implements PricingMeterExporterConfiguration {

    private CollectorRegistry collectorRegistry;

    @Override
    public String getStringValue(String key) {
        // Throws a NullPointerException until setContextParameters has stored a registry, and a
        // ClassCastException if the stored value is not a String.
        return (String) this.collectorRegistry.get(key);
    }

    @Override
    public String getName() {
        return "default";
    }

    @Override
    public void setContextParameters(CollectorRegistry collectorRegistry) {
        this.collectorRegistry = collectorRegistry;
    }

    @Override
    public CollectorRegistry getContextParameters() {
        return this.collectorRegistry;
    }
}
