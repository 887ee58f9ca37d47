package com.garletia.mule.munit.recording.server;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.munit.recording.client.IRecordingCallback;
import com.garletia.mule.munit.recording.client.RecordingClient;
import com.garletia.mule.munit.recording.commons.RecordingSystemProperties;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * The runtime finds the plug-in through its service file, starts its server, and gives the
 * recorded application the interceptor factory.
 */
class RecordingPluginInRuntimeTest {

  @Test
  void runtimeLoadsThePluginAndRegistersTheInterceptorForTheApplication(@TempDir Path muleHome) throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Files.createDirectories(muleHome.resolve("apps").resolve("recorded"));
    Files.createDirectories(muleHome.resolve("apps").resolve("other"));
    System.setProperty(RecordingSystemProperties.ENABLE.toString(), "true");
    System.setProperty(RecordingSystemProperties.PORT.toString(), String.valueOf(port));
    System.setProperty(RecordingSystemProperties.APP.toString(), "recorded");
    MuleContainer container = new MuleContainer(muleHome.toFile());
    try {
      container.start();
      assertTrue(container.getPlugins().stream().anyMatch(RecordingPlugin.class::isInstance));
      StandInArtifact recorded = (StandInArtifact) container.getDeploymentService().findApplication("recorded");
      assertInstanceOf(RecordingInterceptorFactory.class,
                       recorded.getStandInRegistry().lookupByName("recording.interceptor").get());
      StandInArtifact other = (StandInArtifact) container.getDeploymentService().findApplication("other");
      assertTrue(!other.getStandInRegistry().lookupByName("recording.interceptor").isPresent());

      RecordingClient client = new RecordingClient(port, new IRecordingCallback() {});
      assertTrue(client.connect());
      client.disconnect();
      client.dispose();
    } finally {
      container.stop();
      System.clearProperty(RecordingSystemProperties.ENABLE.toString());
    }
  }
}
