package com.garletia.agent.rest.transport;

import com.garletia.agent.handlers.InternalMessageHandler;

/**
 * {@link RestInternalMessageHandler} interface for all message handler that are managed by the internal rest layer.
 */
public interface RestInternalMessageHandler<M> extends InternalMessageHandler<M> {
}
