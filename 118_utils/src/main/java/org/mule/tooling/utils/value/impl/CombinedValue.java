/*
 * Combines the results of two upstream Values with a binary function, yielding empty if either
 * result is empty.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

public class CombinedValue<T1, T2, T> extends AbstractValue<T> {

  private final BiFunction<T1, T2, T> combiner;
  private final Value<T1> parameter1;
  private final Value<T2> parameter2;

  public CombinedValue(final Value<T1> parameter1, final Value<T2> parameter2, final BiFunction<T1, T2, T> combiner) {
    this.parameter1 = parameter1;
    this.parameter2 = parameter2;
    this.combiner = combiner;
  }

  @Override
  public Optional<T> compute(final EvaluationContext context) {
    // The first parameter is evaluated and bound into a one-argument function; the second is
    // evaluated only when the first is present, so an empty first parameter skips it entirely.
    return context.evaluateUpstream(parameter1)
        .map(it -> partialApply(combiner, it))
        .flatMap(fun -> context.evaluateUpstream(parameter2).map(fun));
  }

  private static <X, Y, Z> Function<Y, Z> partialApply(BiFunction<X, Y, Z> toApply, X x) {
    return y -> toApply.apply(x, y);
  }
}
