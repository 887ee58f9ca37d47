// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.source;

import java.util.concurrent.TimeUnit;

public interface FixedFrequencySchedulerConfiguration extends SchedulerConfiguration {

  long getFrequency();

  TimeUnit getTimeUnit();

  long getStartDelay();
}
