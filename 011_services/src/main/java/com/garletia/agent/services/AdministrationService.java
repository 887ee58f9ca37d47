package com.garletia.agent.services;

import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.exception.RuntimeShutdownException;

/**
 * Controls the runtime the agent runs in and tells about it.
 */
public interface AdministrationService {

  void restartRuntime() throws RuntimeRestartException;

  void shutdownRuntime() throws RuntimeShutdownException;

  void renewAgentCertificate() throws Exception;

  boolean isPortAvailable(int port);

  String getMuleServerId();

  String getMuleVersion();

  String getAgentVersion();
}
