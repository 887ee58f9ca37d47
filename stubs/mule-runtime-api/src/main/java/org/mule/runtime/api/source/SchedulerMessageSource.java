// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.source;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;

public interface SchedulerMessageSource extends Startable, Stoppable {

  ComponentIdentifier SCHEDULER_MESSAGE_SOURCE_IDENTIFIER = ComponentIdentifier.buildFromStringRepresentation("mule:scheduler");

  SchedulerConfiguration getConfiguration();

  boolean isStarted();

  void trigger();
}
