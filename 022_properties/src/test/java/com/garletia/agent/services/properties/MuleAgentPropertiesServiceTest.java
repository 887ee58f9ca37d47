/*
 * Each test starts a new container on a temporary home and takes the PropertiesService from the
 * agent's injector. The container is stopped after each test.
 */
package com.garletia.agent.services.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.services.PropertiesService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * A property set through the agent is a system property of the runtime and a JVM argument of its
 * wrapper.conf; clearing it removes both.
 */
class MuleAgentPropertiesServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private PropertiesService properties;

  @BeforeEach
  void start() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // This assumes the agent is the first plugin, whereas the other tests search the plugins by
    // type.
    properties = ((MuleAgent) container.getPlugins().get(0)).getInjector().getInstance(PropertiesService.class);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void setAndClearAPropertyOfTheRuntime() throws Exception {
    properties.setProperty("orders.batch", "25", true);

    // System properties are shared by the whole JVM, so clearing the property below also keeps it
    // out of later tests.
    assertEquals("25", System.getProperty("orders.batch"));
    assertEquals("25", properties.getProperty("orders.batch").getValue());
    Path wrapperConf = muleHome.resolve("conf/wrapper.conf");
    // On the new wrapper.conf of a temporary home, the property is expected as the additional JVM
    // argument numbered 1.
    assertTrue(Files.readAllLines(wrapperConf).contains("wrapper.java.additional.1=-Dorders.batch=25"));

    properties.clearProperty("orders.batch");

    assertNull(System.getProperty("orders.batch"));
    // The whole file is searched, so any leftover mention of the name fails the test.
    assertFalse(Files.readString(wrapperConf).contains("orders.batch"));
  }

  @Test
  void refusesABlankNameOrANullValue() {
    // A whitespace-only name counts as blank.
    assertThrows(IllegalArgumentException.class, () -> properties.setProperty(" ", "1", true));
    assertThrows(IllegalArgumentException.class, () -> properties.setProperty("a", null, true));
  }
}
