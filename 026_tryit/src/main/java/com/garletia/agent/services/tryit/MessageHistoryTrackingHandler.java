/*
 * While enabled, forwards each tracking notification as a one-element list to the message history
 * service under the notification's application and returns true; when disabled, it forwards
 * nothing and returns false.
 */
package com.garletia.agent.services.tryit;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.MessageHistory;

import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Takes the tracking notifications of applications and buffers them in the message history.
 */
@Named("mule.agent.tracking.handler.messageHistory")
@Singleton
public class MessageHistoryTrackingHandler implements InternalMessageHandler<AgentTrackingNotification> {

  /**
   * Defaults to true; setting mule.agent.tracking.handler.messageHistory.enabled to false turns it
   * off.
   */
  @Configurable("true")
  private boolean enabled;

  /**
   * Resolved through the Provider on each handle call, not at injection time.
   */
  @Inject
  private Provider<MessageHistory> messageHistory;

  @Override
  public boolean handle(AgentTrackingNotification notification) {
    if (!enabled) {
      return false;
    }
    messageHistory.get().bufferAgentTrackingNotifications(notification.getApplication(),
                                                          Collections.singletonList(notification));
    return true;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }
}
