/*
 * Lists the telemetry message names and derives each one's stage and type from its name alone.
 */
package org.mule.alsp.telemetry;

import com.google.common.base.Enums;

public enum TelemetryMessageTypes {
  BEGIN_PARSE,
  END_PARSE,
  BEGIN_PARSE_PATCHED,
  END_PARSE_PATCHED,
  BEGIN_REPORT,
  END_REPORT,
  BEGIN_PATCHING,
  END_PATCHING,
  GOT_DIAGNOSTICS,
  BEGIN_COMPLETION,
  END_COMPLETION,
  BEGIN_STRUCTURE,
  END_STRUCTURE,
  BEGIN_DIAGNOSTIC,
  END_DIAGNOSTIC,
  BEGIN_DIAGNOSTIC_PARSE,
  END_DIAGNOSTIC_PARSE,
  BEGIN_DIAGNOSTIC_RESOLVED,
  END_DIAGNOSTIC_RESOLVED,
  BEGIN_RESOLUTION,
  END_RESOLUTION,
  BEGIN_SERIALIZATION,
  END_SERIALIZATION,
  CHANGE_DOCUMENT,
  BEGIN_AMF_INIT,
  END_AMF_INIT,
  BEGIN_ALSP_COMPLETION,
  END_ALSP_COMPLETION,
  BEGIN_ALSP_DIAGNOSTCS,
  END_ALSP_DIAGNOSTCS,
  BEGIN_ALSP_STRUCTURE,
  END_ALSP_STRUCTURE,
  UNKNOWN;

  public TelemetryStage getStage() {
    // Any name not starting with BEGIN counts as END, including GOT_DIAGNOSTICS, CHANGE_DOCUMENT
    // and UNKNOWN.
    if (this.name().startsWith("BEGIN")) {
      return TelemetryStage.BEGIN;
    } else {
      return TelemetryStage.END;
    }
  }

  public TelemetryType getType() {
    // The name is split only at the first underscore, so BEGIN_DIAGNOSTIC_PARSE gives
    // DIAGNOSTIC_PARSE and GOT_DIAGNOSTICS gives DIAGNOSTICS. UNKNOWN yields a single token, and
    // CHANGE_DOCUMENT finds no DOCUMENT constant, so both map to UNKNOWN.
    String[] tokens = this.name().split("_", 2);
    if (tokens.length < 2) {
      return TelemetryType.UNKNOWN;
    } else {
      return Enums.getIfPresent(TelemetryType.class, tokens[1]).or(TelemetryType.UNKNOWN);
    }
  }
}
