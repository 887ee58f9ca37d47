// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.scheduler;

import java.util.concurrent.ScheduledExecutorService;

public interface Scheduler extends ScheduledExecutorService {

  void stop();

  String getName();
}
