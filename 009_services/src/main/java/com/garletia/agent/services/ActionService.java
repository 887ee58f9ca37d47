package com.garletia.agent.services;

import com.garletia.agent.domain.action.ServerAction;
import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.exception.RuntimeShutdownException;

/**
 * The contract of the agent service implemented by MuleAgentActionService.
 */
public interface ActionService {

  void performAction(ServerAction action) throws RuntimeRestartException, RuntimeShutdownException;
}
