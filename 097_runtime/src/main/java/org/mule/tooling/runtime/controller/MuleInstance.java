/*
 * Immutable record of one launched runtime as built by MuleController.start, exposing its process,
 * ports, token and home path.
 */
package org.mule.tooling.runtime.controller;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Optional;

public class MuleInstance implements IMuleInstance {

  private Process process;
  private Integer agentPort;
  private Integer debugPort;
  private MulePathHelper pathHelper;
  private String agentToken;

  public MuleInstance(Process process, Integer agentPort, Integer debugPort, MulePathHelper pathHelper, String agentToken) {
    this.process = process;
    this.agentPort = agentPort;
    this.debugPort = debugPort;
    this.pathHelper = pathHelper;
    this.agentToken = agentToken;
  }

  @Override
  public Process getProcess() {
    return process;
  }

  @Override
  public boolean isDebugMode() {
    // Debug mode is inferred from the port alone. The controller passes null unless it launched
    // with debugging, so a null port means not in debug mode.
    if (debugPort != null) {
      return true;
    }
    return false;
  }

  @Override
  public Integer getAgentPort() {
    return agentPort;
  }

  @Override
  public Path getPath() {
    // The home path comes from the helper, so it matches the MULE_HOME default used at launch.
    return pathHelper.getMuleHomePath();
  }

  @Override
  public Optional<Integer> getDebugPort() {
    return Optional.ofNullable(debugPort);
  }

  @Override
  public String toolingURL() {
    return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getAgentPort() + "/mule/tooling";
  }

  @Override
  public String getAgentToken() {
    return agentToken;
  }
}
