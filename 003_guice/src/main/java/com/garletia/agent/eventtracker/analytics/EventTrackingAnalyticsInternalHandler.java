/*
 * Logs each tracking notification it is handed, via its toString at info level, but only while
 * enabled. The flag is injected through @Configurable, with "false" as the annotation value, and
 * is off when unconfigured; the tests switch it on with the system property formed from the @Named
 * name plus ".enabled". When off, handle logs nothing and returns false instead of true.
 */
package com.garletia.agent.eventtracker.analytics;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records the tracked applications' notifications for analytics, one log entry each, when enabled.
 */
@Named("mule.agent.tracking.handler.analytics")
@Singleton
public class EventTrackingAnalyticsInternalHandler implements InternalMessageHandler<AgentTrackingNotification> {

  private static final Logger LOGGER = LogManager.getLogger(EventTrackingAnalyticsInternalHandler.class);

  @Configurable("false")
  private boolean enabled;

  @Override
  public boolean handle(AgentTrackingNotification message) {
    if (!enabled) {
      return false;
    }
    LOGGER.info("{}", message);
    return true;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }
}
