/*
 * Treats a cached value as stale once a fixed duration has passed since its last update, whose
 * instant is kept as context metadata keyed by this policy.
 */
package org.mule.tooling.utils.value.caching;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;

public class ExpiringCachePolicy<T> extends AbstractCachePolicy<T> {

  private final Duration durationThreshold;

  public ExpiringCachePolicy(Duration durationThreshold) {
    this.durationThreshold = durationThreshold;
  }

  @Override
  public boolean isStale(T cachedValue, EvaluationContext context) {
    Instant valueTimestamp = context.getMetadata(this, null);
    boolean nullTimestamp = (valueTimestamp == null);
    // A missing instant counts as stale; with a 5-minute threshold, an update at 10:00 stays fresh
    // until just after 10:05.
    boolean stale = nullTimestamp || valueTimestamp.plus(durationThreshold).isBefore(Instant.now());
    return stale;
  }

  @Override
  public void updated(Optional<T> newValue, EvaluationContext context) {
    context.setMetadata(this, Instant.now());
  }

}
