/*
 * Drives a small ConfigurableAgentService subclass that records its doStart and doStop calls. The
 * service is configured through AgentConfigurer with one property set, then taken through start
 * and the enable switch.
 */
package com.garletia.agent.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.configuration.AgentConfigurer;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.handlers.InternalMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import org.junit.jupiter.api.Test;

/**
 * A service configured by the agent: its fields take the configured value, else the default; it starts
 * only when enabled, and switching it on or off starts or stops it.
 */
class ConfigurableAgentServiceTest {

  @Named("test.service")
  static class CountingService extends ConfigurableAgentService {

    /**
     * The recorded order of lifecycle calls, checked at the end of the test.
     */
    final List<String> calls = new ArrayList<>();

    @Configurable("5")
    Integer frequency;

    @Configurable("SECONDS")
    TimeUnit unit;

    @Override
    protected void doStart() {
      calls.add("start");
    }

    @Override
    protected void doStop() {
      calls.add("stop");
    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers() {
      return Collections.emptyList();
    }

    /**
     * Disabled by default, so after configure the service is off and start alone must not reach
     * doStart.
     */
    @Override
    public boolean isEnabledByDefault() {
      return false;
    }
  }

  @Test
  void configuredValuesWinOverDefaultsAndTheSwitchStartsAndStops() throws Exception {
    Properties configured = new Properties();
    // Only frequency is configured, as the string "30", which must be converted to Integer. The
    // unit field has no property and takes its annotation default, SECONDS.
    configured.setProperty("test.service.frequency", "30");
    CountingService service = new CountingService();
    new AgentConfigurer(configured).configure(service);

    assertEquals(30, service.frequency);
    assertEquals(TimeUnit.SECONDS, service.unit);
    assertFalse(service.isEnabled());

    service.start();
    assertTrue(service.calls.isEmpty());

    // Enabling and then disabling must run doStart and then doStop, once each and in that order.
    service.enable(true);
    service.enable(false);
    assertEquals(List.of("start", "stop"), service.calls);
  }
}
