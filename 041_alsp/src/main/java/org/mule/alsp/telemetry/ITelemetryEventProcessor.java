/*
 * Callback that receives each merged telemetry event; TelemetryManager ignores its boolean result.
 */
package org.mule.alsp.telemetry;

public interface ITelemetryEventProcessor {
  boolean process(TelemetryEvent event);
}
