/*
 * Kinds of timed operation; getEndMessageType maps a kind back to its END_ message constant by
 * name.
 */
package org.mule.alsp.telemetry;

public enum TelemetryType {
  PARSE,
  REPORT,
  PATCHING,
  DIAGNOSTICS,
  COMPLETION,
  STRUCTURE,
  DIAGNOSTIC,
  AMF_INIT,
  DIAGNOSTIC_PARSE,
  DIAGNOSTIC_RESOLVED,
  RESOLUTION,
  SERIALIZATION,
  ALSP_COMPLETION,
  ALSP_DIAGNOSTICS,
  ALSP_STRUCTURE,
  METHOD_CALL,
  UNKNOWN;

  private static final String END = "END_";

  public TelemetryMessageTypes getEndMessageType() {
    // valueOf throws IllegalArgumentException for kinds with no END_ constant, such as METHOD_CALL
    // or UNKNOWN.
    return TelemetryMessageTypes.valueOf(END + this.name());
  }
}
