package org.mule.tooling.client.internal.session.mediator.resolver;

import java.util.function.BiFunction;

import org.mule.tooling.agent.RuntimeToolingService;

/**
 * Runs a call on the session's remote declaration session: the call gets the agent and the remote session's id; a
 * session that could not be made gives the failed result of type {@code T}.
 */
@FunctionalInterface
public interface SessionFunction<T> {

  T apply(BiFunction<RuntimeToolingService, String, T> call);
}
