package org.mule.tooling.utils.value.caching;

/**
 * Base class for types of {@link CachePolicy}
 *
 * @param <T>
 *            - The type of value to inspect for staleness
 */
abstract class AbstractCachePolicy<T> implements CachePolicy<T> {

  /**
   * Printing a policy shows its description, which defaults to the simple class name.
   */
  @Override
  public String toString() {
    return getDescription();
  }
}
