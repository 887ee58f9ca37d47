/*
 * Pairs an END event with its stored BEGIN event and turns the END time into the elapsed
 * difference; it returns null when no BEGIN is found.
 */
package org.mule.alsp.telemetry;

import java.util.Map;

class TelemetryEventProducer {
  TelemetryEvent process(TelemetryEvent raw, Map<String, TelemetryEvent> rawDataMap) {
    TelemetryEvent bean = rawDataMap.remove(raw.key(raw.getMessageType().getType(), TelemetryStage.BEGIN));
    if (bean != null) {
      raw.setTime(raw.getTime() - bean.getTime());
      return raw;
    }

    return null;
  }
}
