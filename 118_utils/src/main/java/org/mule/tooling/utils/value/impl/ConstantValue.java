package org.mule.tooling.utils.value.impl;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

/**
 *
 * Every instance of a constant value keeps its result as metadata of the evaluation context.
 * Once evaluated for the first time, it won't get evaluated again within that context.
 *
 */
public class ConstantValue<R> extends DownstreamValue<R, R> {

  public ConstantValue(Value<R> source) {
    super(source);
  }

  @SuppressWarnings("unchecked") // We put the markers inside
  @Override
  public Optional<R> compute(EvaluationContext context) {

    Optional<R> existingValue = (Optional<R>) context.getMetadata(this);
    // Null means not yet evaluated in this context. An empty result is stored as well, so it is
    // never re-evaluated there either.
    if (existingValue == null) {
      Optional<R> newValue = evaluateUpstream(context);
      context.setMetadata(this, newValue);
      existingValue = newValue;
    }
    return existingValue;
  }
}
