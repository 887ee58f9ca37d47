package com.garletia.agent.services.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.logging.LogLevel;
import com.garletia.agent.services.LoggingService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The runtime stand-in loads the agent, whose start finds the module providers on the class path
 * (logging and the REST transport here), starts the logging service and opens the transport on
 * loopback; a logging level set through the service changes the application's logger.
 */
class AgentLoggingStartTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void agentStartsFromTheRuntimeAndSetsAnApplicationLoggingLevel() throws Exception {
    Files.createDirectories(muleHome.resolve("apps/orders"));
    int port;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    System.setProperty("rest.agent.transport.host", "127.0.0.1");
    System.setProperty("rest.agent.transport.port", String.valueOf(port));

    container = new MuleContainer(muleHome.toFile());
    container.start();

    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(p -> p instanceof MuleAgent).findFirst().get();
    LoggingService logging = agent.getInjector().getInstance(LoggingService.class);
    logging.setApplicationLoggingLevel("orders", "org.example.orders", LogLevel.DEBUG);
    assertEquals(LogLevel.DEBUG, logging.getApplicationLoggingLevel("orders", "org.example.orders"));

    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/mule/agent").openConnection();
    assertEquals(404, connection.getResponseCode());
    assertTrue(new File(muleHome.toFile(), "apps/orders").isDirectory());
  }
}
