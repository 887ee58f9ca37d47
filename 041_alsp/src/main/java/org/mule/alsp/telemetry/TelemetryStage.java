/*
 * Package-private phases of a telemetry message; TelemetryManager stores BEGIN events and pairs
 * them with END events.
 */
package org.mule.alsp.telemetry;

enum TelemetryStage {
  BEGIN, END, UNKNOWN;
}
