package com.garletia.agent.handlers;

/**
 * Receives the messages the agent's services publish (notifications, metrics, events).
 *
 * @param <M> the message type
 */
public interface InternalMessageHandler<M> {

  boolean handle(M message);

  boolean isEnabled();
}
