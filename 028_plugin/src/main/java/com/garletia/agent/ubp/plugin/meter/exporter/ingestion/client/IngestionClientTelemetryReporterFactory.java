/*
 * Builds one process-wide telemetry reporter from a meter exporter configuration and caches it in
 * a static field. The first getTelemetryReporter call copies the ingestion-client settings that
 * are present, plus the present resource attributes under a prefix, into a Properties object. It
 * hands them to the reporter builder and stores the result. Later calls return that cached
 * reporter until reset clears it.
 */
package com.garletia.agent.ubp.plugin.meter.exporter.ingestion.client;

import com.garletia.agent.ubp.plugin.utils.UbpPluginConstants;
import com.garletia.ingestion.telemetry.TelemetryReporter;
import com.garletia.ingestion.telemetry.TelemetryReporterBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.mule.metrics.exporter.config.api.MeterExporterConfiguration;

public class IngestionClientTelemetryReporterFactory {

    private static final String RESOURCE_ATTRIBUTES_TEMPLATE = "%s.%s";


    /**
     * Shared by every caller; any configuration or builder passed after the first successful build
     * is ignored.
     */
    private static TelemetryReporter telemetryReporter;

    public static TelemetryReporter getTelemetryReporter(MeterExporterConfiguration configuration) {
        return getTelemetryReporter(configuration, getTelemetryReporterBuilder());
    }

    public static TelemetryReporter getTelemetryReporter(MeterExporterConfiguration configuration, TelemetryReporterBuilder telemetryReporterBuilder) throws RuntimeException {
        if (telemetryReporter == null) {
            // The builder runs with this class's loader as the thread context loader. The finally
            // block restores the caller's loader even when building throws.
            ClassLoader tccl = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(IngestionClientTelemetryReporterFactory.class.getClassLoader());
                // If creation throws, the field stays null, so the next call tries the build
                // again.
                telemetryReporter =
                        createTelemetryReporter(configuration,telemetryReporterBuilder);
            } finally {
                Thread.currentThread().setContextClassLoader(tccl);
            }
        }
        return telemetryReporter;
    }

    private static TelemetryReporter createTelemetryReporter(MeterExporterConfiguration configuration, TelemetryReporterBuilder telemetryReporterBuilder) {
        Properties propertiesForReporter = new Properties();
        // Passed to the builder as common data point attributes but never filled, so the builder
        // always receives an empty map.
        Map<String, Object> commonAttributesForReporter = new HashMap<>();

        UbpPluginConstants.getIngestionClientConfigurationAttributes()
                .forEach(addIngestionClientConfigurationPropertiesIfNotNull(configuration, propertiesForReporter));

        // Reporter resource attributes receives resConfigurationAttributes, but converts keys, preceding those with 'telemetry.resource.' prefix.
        UbpPluginConstants.resourceConfigurationAttributes()
                .forEach(addKeyTelemetryReporterIfNotNull(configuration, propertiesForReporter));

        try {
            telemetryReporterBuilder.withProperties(propertiesForReporter)
                    .withCommonDataPointAttributes(commonAttributesForReporter);

            return telemetryReporterBuilder.build();
        } catch (Exception e) {
            // Any exception from configuring or building reaches callers as a RuntimeException
            // wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    @NotNull
    private static TelemetryReporterBuilder getTelemetryReporterBuilder() {
        return TelemetryReporter.builder();
    }

    private static Consumer<String> addIngestionClientConfigurationPropertiesIfNotNull(MeterExporterConfiguration configuration, Properties propertiesForReporter) {
        return key -> {
            String value = configuration.getStringValue(key);
            if (value != null) {
                // Only keys with a non-null value are copied, under their unchanged name.
                propertiesForReporter.put(key, configuration.getStringValue(key));
            }
        };
    }

    private static Consumer<String> addKeyTelemetryReporterIfNotNull(MeterExporterConfiguration configuration, Properties commonAttributesForReporter) {
        return key -> {
            String value = configuration.getStringValue(key);
            if (value != null) {
                // The value goes into the reporter Properties passed in, next to the client
                // settings, and not into the common attribute map.
                commonAttributesForReporter.put(String.format(RESOURCE_ATTRIBUTES_TEMPLATE, "telemetry.resource", key),
                        value);
            }
        };
    }

    public static void reset() {
        // Clears the cache so the next getTelemetryReporter call builds a new reporter; the old
        // one is only dropped here, not closed.
        telemetryReporter = null;
    }
}
