/*
 * Evaluates its source only while a predicate over the context's outbound requests holds, yielding
 * empty otherwise; not() builds a sibling with the negated predicate over the same source.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Predicate;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.PredicatedValue;
import org.mule.tooling.utils.value.Value;

public class ConditionalValue<O extends EvaluationContext.OutboundRequests, T> extends DecoratedValue<T, T>
    implements PredicatedValue<T> {

  private final Predicate<O> condition;

  public ConditionalValue(Value<T> source, Predicate<O> condition) {
    super(source);
    this.condition = condition;
  }

  @Override
  public Optional<T> compute(EvaluationContext context) {
    // When the condition fails, the source is not evaluated at all.
    return condition.test(context.outbound()) ? super.compute(context) : Optional.empty();
  }

  @Override
  public ConditionalValue<O, T> not() {
    return new ConditionalValue<>(getSource(), condition.negate());
  }
}
