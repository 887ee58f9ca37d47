/*
 * Answers whether a deployed application, or one API in it, is ready. The test shows a ready
 * application gives an empty Optional, and refusals come as exceptions.
 */
package com.garletia.agent.services;

import com.garletia.agent.exception.ApiHealthCheckNotReadyException;
import com.garletia.agent.exception.ApplicationNotStartedException;
import com.garletia.agent.exception.NoSuchApplicationException;
import java.util.Optional;

/**
 * The contract of the agent service implemented by AgentHealthCheckService.
 */
public interface HealthCheckService {

  Optional<String> isReady(String applicationName) throws NoSuchApplicationException, ApplicationNotStartedException, ApiHealthCheckNotReadyException;

  /**
   * In the test, asking about API 42 of "orders" with no validator for it throws
   * ApiHealthCheckNotReadyException.
   */
  Optional<String> isReady(String applicationName, Long apiId) throws NoSuchApplicationException, ApplicationNotStartedException, ApiHealthCheckNotReadyException;
}
