/*
 * Logs each gateway HTTP analytics event it is handed, via its toString at info level, only while
 * enabled. The flag is injected through @Configurable with "false" as the annotation value, and
 * its test switches it on with the @Named name plus ".enabled" as a system property. When off,
 * handle skips logging and returns false.
 */
package com.garletia.agent.gw.http.db;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records the gateway's HTTP analytics events, one log entry each, when enabled.
 */
@Named("mule.agent.gw.http.handler.db")
@Singleton
public class GatewayHttpEventsDBInternalHandler implements InternalMessageHandler<AnalyticsHttpEvent> {

  private static final Logger LOGGER = LogManager.getLogger(GatewayHttpEventsDBInternalHandler.class);

  @Configurable("false")
  private boolean enabled;

  @Override
  public boolean handle(AnalyticsHttpEvent message) {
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
