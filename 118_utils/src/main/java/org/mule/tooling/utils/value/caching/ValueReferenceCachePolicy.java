/*
 * Marks a cached value stale when another Value, evaluated in the same context, yields a result
 * unequal to the one recorded at the last update; two empty results count as unchanged.
 */
package org.mule.tooling.utils.value.caching;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

public class ValueReferenceCachePolicy<T, S> extends StampCachePolicy<T, Optional<S>> {

  private Value<S> reference;

  public ValueReferenceCachePolicy(final Value<S> reference) {
    super((context, value) -> getStamp(reference, context), Optional::equals);
    this.reference = reference; 
  }

  private static <S> Optional<S> getStamp(Value<S> reference, EvaluationContext context) {
    return context.evaluate(reference);
  }

  @Override
  public String toString() {
    return super.toString() + " - " + reference.toString();
  }
}
