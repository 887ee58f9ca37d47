/*
 * Answers the administration calls with plain JVM facilities. The server id and runtime version
 * come from system properties, and the agent version from the jar manifest. Port checks use a
 * trial bind, and shutdown uses System.exit. Restart and certificate renewal always throw.
 */
package com.garletia.agent.services.core;

import com.garletia.agent.exception.AgentException;
import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.exception.RuntimeShutdownException;
import com.garletia.agent.services.AdministrationService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.inject.Singleton;

/**
 * Administration of the runtime the agent runs in. The runtime stand-in has no wrapper, so a restart
 * cannot be done from inside it; a shutdown ends the JVM, whose shutdown hook stops the runtime.
 */
@Singleton
public class DefaultAdministrationService implements AdministrationService {

  public static final String SERVER_ID_PROPERTY = "mule.agent.server.id";
  public static final String MULE_VERSION_PROPERTY = "mule.version";

  @Override
  public void restartRuntime() throws RuntimeRestartException {
    throw new RuntimeRestartException("The runtime runs without a wrapper and cannot be restarted from the agent");
  }

  @Override
  public void shutdownRuntime() throws RuntimeShutdownException {
    // System.exit runs on its own thread, so shutdownRuntime returns to its caller instead of
    // blocking inside exit.
    Thread exit = new Thread(() -> System.exit(0), "agent-shutdown");
    // As a non-daemon thread it keeps the JVM alive until the exit has started.
    exit.setDaemon(false);
    exit.start();
  }

  @Override
  public void renewAgentCertificate() throws Exception {
    throw new AgentException("The agent is not registered with a platform that can renew its certificate");
  }

  @Override
  public boolean isPortAvailable(int port) {
    // The port is bound on the loopback address with a backlog of 1 and closed again right away.
    // Any IOException, such as the port already being in use, reads as unavailable. Port 0 binds a
    // free port and so reads as available.
    try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public String getMuleServerId() {
    return System.getProperty(SERVER_ID_PROPERTY);
  }

  @Override
  public String getMuleVersion() {
    return System.getProperty(MULE_VERSION_PROPERTY);
  }

  @Override
  public String getAgentVersion() {
    String version = DefaultAdministrationService.class.getPackage().getImplementationVersion();
    // getImplementationVersion is null when the package's manifest carries no version, so a fixed
    // fallback string is returned instead.
    return version != null ? version : "1.0.0-SNAPSHOT";
  }
}
