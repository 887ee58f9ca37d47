/*
 * Serves a source Value's result from the context cache unless caching is switched off, nothing is
 * cached, or the subclass judges the cached value stale; otherwise it re-evaluates the source and
 * caches any present result.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

public abstract class CachedValue<T> extends DecoratedValue<T, T> {

  public CachedValue(Value<T> source) {
    super(source);
  }

  protected abstract boolean isStale(EvaluationContext context, T cachedValue);

  protected Optional<T> recompute(EvaluationContext context) {
    Optional<T> newValue = evaluateSource(context);
    if (newValue.isPresent()) {
      // Empty results are never cached, so a source that yields nothing is evaluated again on each
      // call.
      context.cacheResult(this, newValue);
    }
    return newValue;
  }

  @SuppressWarnings("unchecked") // Because evaluationContext deal with caching markers
  @Override
  public final Optional<T> compute(EvaluationContext context) {

    boolean ignoreCachedValues = ignoreCachedValues(context);
    if (!ignoreCachedValues) {
      Optional<T> cached = context.getCachedResult(this);
      if (cached != null) {
        if (cached.isPresent() && !isStale(context, cached.get())) {
          return cached;
        }
      }
    }
    return recompute(context);
  }

  protected boolean ignoreCachedValues(EvaluationContext context) {
    return context.ignoreCachedValues();
  }

}
