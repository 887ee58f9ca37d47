/*
 * Declares an event-bus handler type with a no-argument callback and the event key it is tied to.
 */
package org.mule.tooling.ui;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IChangesPushedToVcsListener extends IEventHandler {

  /**
   * The type parameter binds this key to this handler interface.
   */
  EventType<IChangesPushedToVcsListener> ON_CHANGES_PUSHED_TO_VCS = EventType.id("ON_CHANGES_PUSHED_TO_VCS");

  void onChangesPushedToVcs();

}
