// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.management.stats;

import java.util.concurrent.atomic.AtomicLong;

public class FlowConstructStatistics {

  private final AtomicLong processedEvents = new AtomicLong();

  public void incReceivedEvents() {
    processedEvents.incrementAndGet();
  }

  public long getProcessedEvents() {
    return processedEvents.get();
  }
}
