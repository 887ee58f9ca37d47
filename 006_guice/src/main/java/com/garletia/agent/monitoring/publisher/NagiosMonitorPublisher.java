/*
 * Logs each metric batch it receives as a single info entry, the list rendered through its
 * toString, but only while enabled. The flag is injected via @Configurable with "false" as the
 * annotation value, and its test turns it on through the @Named name plus ".enabled" as a system
 * property. When off, handle logs nothing and returns false.
 */
package com.garletia.agent.monitoring.publisher;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.domain.monitoring.Metric;
import java.util.ArrayList;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Publishes each batch of runtime metrics, one log entry a batch, when enabled.
 */
@Named("mule.agent.nagios.monitor.publisher")
@Singleton
public class NagiosMonitorPublisher implements InternalMessageHandler<ArrayList<Metric>> {

  private static final Logger LOGGER = LogManager.getLogger(NagiosMonitorPublisher.class);

  @Configurable("false")
  private boolean enabled;

  @Override
  public boolean handle(ArrayList<Metric> message) {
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
