package com.garletia.agent.services;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.InternalMessageHandler;

import java.util.List;

/**
 * A service of the agent, which can be switched on and off while the runtime runs.
 */
public interface MuleAgentService {

  void enable(boolean state) throws AgentEnableOperationException;

  boolean isEnabled();

  List<InternalMessageHandler> getInternalHandlers();
}
