package org.mule.tooling.utils.value.caching;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;

/**
 * Determines whether a value is stale.
 *
 * A stale value is one that was once valid, but is now obsolete, and therefor should not be used.
 *
 * <p>
 * The definition of stale is based on the value.
 *
 * For instance, a value representing a file can be stale if the file content changed or if it was updated.
 *
 *
 * @param <T>
 *            - The type of value to inspect for staleness
 */
public interface CachePolicy<T> {

  /**
   * Tells if the actual value is currently stale.
   *
   * @param value - The value to evaluate
   * @return true if the value is stale
   */
  boolean isStale(T value, EvaluationContext context);

  /**
   * Informs that a particular value has been based. This aids a {@link CachePolicy} to reset its state if needed.
   *
   * @param newValue - A {@link Optional<T>}. Present if the value exists.
   */
  default void updated(Optional<T> newValue, EvaluationContext context) {
    // Do nothing
  }

  /**
   * Gives a user friendly description of this Value Policy
   *
   * @return A string describing this Value Policy. Defaults to the class name.
   */
  default String getDescription() {
    // Two instances of the same class print the same text. Policies that hold a reference append
    // it themselves, as the reference-based policies do in toString.
    return getClass().getSimpleName();
  }
}
