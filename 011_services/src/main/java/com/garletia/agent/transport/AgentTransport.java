package com.garletia.agent.transport;

import com.garletia.agent.exception.AgentException;
import com.garletia.agent.exception.AgentInitializationException;
import com.garletia.agent.exception.AgentStartException;
import com.garletia.agent.exception.AgentStopException;
import com.google.common.base.Optional;

import java.io.IOException;

/**
 * The channel between the agent and the outside: it takes incoming requests to the agent's external
 * handlers and sends the agent's notifications out.
 *
 * @param <Q> the outgoing message
 * @param <R> the answer to it
 */
public interface AgentTransport<Q, R> {

  Optional<R> send(Q message) throws IOException;

  void initialise() throws AgentInitializationException;

  void start() throws AgentStartException;

  void enableIncomingRequests() throws AgentException;

  void stop() throws AgentStopException;

  void dispose();

  boolean isEnabled();
}
