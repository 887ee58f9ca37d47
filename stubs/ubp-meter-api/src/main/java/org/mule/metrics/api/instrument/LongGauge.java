// Stand-in for outside code: the usage-metering SDK (only the members the parts call).
package org.mule.metrics.api.instrument;

public interface LongGauge extends Instrument {

  long getValueAsLong();
}
