package com.garletia.agent.handlers;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;

/**
 * Answers the requests that reach the agent through its transport, under the resource path it
 * names.
 */
public interface ExternalMessageHandler {

  String getPath();

  Response handle(Request request);

  void enable(boolean enable) throws AgentEnableOperationException;

  boolean isEnabled();
}
