/*
 * Declares an event-bus handler and the ON_DEFINITION_CHANGE event type keyed to it;
 * contentChange() is its callback.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDefinitionChangedListener extends IEventHandler {
  EventType<IDefinitionChangedListener> ON_DEFINITION_CHANGE = EventType.id("ON_DEFINITION_CHANGE");

  void contentChange();
}
