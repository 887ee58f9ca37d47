// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.metrics.api.instrument;

import org.mule.metrics.api.meter.Meter;

public interface Instrument {

  String getName();

  String getDescription();

  String getUnit();

  Meter getMeter();
}
