package org.mule.tooling.utils.value.impl;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

/**
 * A Value used by downstream expressions.
 *
 * @param <I>
 *            - The input type from the context.
 * @param <R>
 *            - The output type of the effective computation.
 */
abstract class DownstreamValue<I, R> extends AbstractValue<R> {

  private final Value<I> upstream;

  public DownstreamValue(Value<I> upstream) {
    this.upstream = upstream;
  }

  protected Optional<I> evaluateUpstream(EvaluationContext context) {
    // Upstream is always evaluated through the context, never by calling its compute directly.
    return context.evaluateUpstream(upstream);
  }

  public Value<I> getUpstream() {
    return upstream;
  }
}
