/*
 * Returns the first present result from an ordered list of alternative Values, or empty when none
 * yields one.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

/**
 *
 * Looks for alternate values.
 *
 */
public class CompositeValue<O> extends AbstractValue<O> {

  private final List<? extends Value<O>> alternatives;

  @Override
  public Optional<O> compute(EvaluationContext context) {
    // The stream is lazy, so alternatives after the first present one are never evaluated; with A
    // empty, B present and C last, only A and B run.
    Optional<O> result = alternatives.stream()
        .map(it -> context.evaluateUpstream(it))
        .filter(Optional::isPresent)
        .findFirst()
        .orElse(Optional.empty());
    return result;
  }

  public CompositeValue(final List<? extends Value<O>> alternatives) {
    this.alternatives = alternatives;
  }

  @SafeVarargs
  public CompositeValue(Value<O>... alternatives) {
    this(Arrays.asList(alternatives));
  }

  public CompositeValue(Stream<Value<O>> alternatives) {
    this(alternatives.collect(Collectors.toList()));
  }

}
