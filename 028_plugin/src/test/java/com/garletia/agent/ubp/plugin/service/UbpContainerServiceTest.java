/*
 * Starts a loopback HTTP receiver, then marks the runtime as registered by creating the agent key
 * store file in a temporary configuration folder. It points the metering service at the receiver
 * through a system property, starts the container, and waits for one posted data point. The
 * server's handler thread puts each request body on a blocking queue, which the test thread then
 * polls.
 */
package com.garletia.agent.ubp.plugin.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * On a registered (hybrid) runtime with an ingestion endpoint, the metering service started by the
 * agent samples the host's core count and sends it, with the environment attributes, to the endpoint
 * (a loopback stand-in of the billing service that takes what is sent).
 */
class UbpContainerServiceTest {

  @TempDir
  Path muleHome;

  private HttpServer ingestion;
  private MuleContainer container;
  private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

  @BeforeEach
  void startIngestion() throws Exception {
    // Port 0 lets the system pick a free port, read back later through getAddress; a backlog of 0
    // takes the system default.
    ingestion = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    ingestion.createContext("/ingest", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      // Status 202 with length -1 sends the response with no body, and close then ends the
      // exchange.
      exchange.sendResponseHeaders(202, -1);
      exchange.close();
    });
    ingestion.start();
  }

  @AfterEach
  void stop() {
    if (container != null) {
      container.stop();
    }
    ingestion.stop(0);
  }

  @Test
  void sendsTheCoreCountToTheIngestionEndpoint() throws Exception {
    Path conf = Files.createDirectories(muleHome.resolve("conf"));
    // An empty file is enough, since EnvironmentSettings.isHybrid only checks that mule-agent.jks
    // exists as a file in the folder named by the property set next.
    Files.createFile(conf.resolve("mule-agent.jks"));
    System.setProperty("mule.agent.configuration.folder", conf.toString());
    System.setProperty("mule.agent.ubp.container.service.metricIngestion",
                       "{\"endpoint\":\"http://127.0.0.1:" + ingestion.getAddress().getPort() + "/ingest\"}");

    container = new MuleContainer(muleHome.toFile());
    container.start();

    // poll returns null if nothing arrives within ten seconds; the first assertion then fails and
    // prints null instead of the later contains calls throwing.
    String dataPoint = received.poll(10, TimeUnit.SECONDS);
    assertTrue(dataPoint != null && dataPoint.contains("\"name\":\"core_count\""), String.valueOf(dataPoint));
    // The expected value is this JVM's processor count, so the check holds on whatever host runs
    // the test.
    assertTrue(dataPoint.contains("\"value\":" + Runtime.getRuntime().availableProcessors()), dataPoint);
    assertTrue(dataPoint.contains("\"mulesoft.ingest.group\":\"hsa_core_count\""), dataPoint);
  }
}
