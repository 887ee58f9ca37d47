package org.mule.tooling.utils.value.impl;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

/**
 * A Value that "watches" another.
 *
 * @param <I>
 *            - The input type from the context.
 * @param <R>
 *            - The output type of the effective computation.
 */
abstract class DecoratedValue<I, R> extends DownstreamValue<I, R> {

  public DecoratedValue(Value<I> source) {
    super(source);
  }

  @Override
  public Optional<R> compute(EvaluationContext context) {
    return decorate(evaluateSource(context));
  }

  @SuppressWarnings("unchecked") // For overriding in subclasses
  protected Optional<R> decorate(Optional<I> original) {
    // By default this is an unchecked identity cast. Subclasses whose output type differs from the
    // input must override it.
    return original.map(it -> (R) it);
  }

  protected Optional<I> evaluateSource(EvaluationContext context) {
    return evaluateUpstream(context);
  }

  public Value<I> getSource() {
    return getUpstream();
  }
}
