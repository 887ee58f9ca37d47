package org.mule.tooling.utils.value.caching;

import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;

/**
 * A policy that analyzes metadata associated to a value for determining staleness. The metadata is kept between evaluations by
 * using {@link EvaluationContext#setMetadata(Value, Object)} and {@link EvaluationContext#getMetadata(Object)}.
 *
 * @param <T>
 *            The type of value for evaluation staleness.
 * @param <S>
 *            The type of the stamp/metadata used to detect changes to the value.
 */
public class StampCachePolicy<T, S> extends AbstractCachePolicy<T> {

  private final StampValidator<S> stampValidator;
  private final StampProvider<T, S> stampProvider;

  public StampCachePolicy(final StampProvider<T, S> stampProvider, final StampValidator<S> stampValidator) {
    this.stampValidator = stampValidator;
    this.stampProvider = stampProvider;

  }

  public StampCachePolicy(final ContextFreeStampProvider<T, S> stampProvider,
          final StampValidator<S> stampValidator) {
    // Adapts a provider that ignores the evaluation context.
    this((context, value) -> stampProvider.stamp(value), stampValidator);
  }

  /**
   * Validates the current association of a {@link Value} and a cached value.
   * <p>
   * It uses a {@link StampProvider} function for computing the stamp. This stamp provides the runtime context value for
   * analyzing changes. <br>
   * Then, when comparing if the stamp changed, it will use a {@link StampValidator} which gives the logic for determining if the
   * stamps where similar.
   *
   * @param cachedValue
   *            - The value to evaluate for staleness.
   * @param context
   *            - Runtime context of the {@link Value}
   */
  @Override
  public boolean isStale(T cachedValue, EvaluationContext context) {
    // Compute how stale it is
    S lastStamp = getLastStamp(context);
    // No stored stamp means the value was never reported as updated, or was updated as empty.
    // Either way it is stale.
    if (lastStamp != null) {
      // A null current stamp, such as a missing file, also counts as stale. The validator
      // therefore only ever sees two non-null stamps.
      return Optional.ofNullable(computeStamp(cachedValue, context))
          .map(newStamp -> isStampStale(lastStamp, newStamp))
          .orElse(true);
    }
    return true;
  }

  private boolean isStampStale(S lastStamp, S newStamp) {
    // The validator answers whether both stamps mean the same state, so staleness is its negation.
    boolean isValid = stampValidator.isValidStamp(lastStamp, newStamp);
    return !isValid;
  }

  private S computeStamp(T cachedValue, EvaluationContext context) {
    S newStamp = stampProvider.stamp(context, cachedValue);
    return newStamp;
  }

  @Override
  public void updated(Optional<T> newValue, EvaluationContext context) {
    // An empty value stores null, which makes the next isStale return true.
    S newStamp = newValue.map(v -> computeStamp(v, context)).orElse(null);
    setLastStamp(context, newStamp);
  }

  @SuppressWarnings("unchecked")
  private S getLastStamp(EvaluationContext context) {
    // This policy instance is the metadata key. The unchecked cast holds while setLastStamp is the
    // only writer under that key.
    return (S) context.getMetadata(this);
  }

  private void setLastStamp(EvaluationContext context, S newStamp) {
    context.setMetadata(this, newStamp);
  }

  /**
   *
   * Compares two stamps to validate that they represent the same state.
   *
   * @param <S>
   *            - The type of value used as a stamp.
   */
  @FunctionalInterface
  public static interface StampValidator<S> {

    /**
     * Compares the old stamp with the newly generated stamp.
     *
     * @param old
     * @param newStamp
     * @return true if both are equal.
     */
    boolean isValidStamp(S old, S newStamp);
  }

  /**
   *
   * Computes a stamp
   *
   * @param <T>
   *            - The type of value used for generating the stamp.
   * @param <S>
   *            - The type of value used as the stamp.
   */
  @FunctionalInterface
  public static interface StampProvider<T, S> {

    /**
     * Receives the context so a stamp can be derived from other evaluations.
     */
    S stamp(EvaluationContext context, T value);

  }

  /**
   *
   * Computes a stamp
   *
   * @param <T>
   *            - The type of value used for generating the stamp.
   * @param <S>
   *            - The type of value used as the stamp.
   */
  @FunctionalInterface
  public static interface ContextFreeStampProvider<T, S> {

    S stamp(T value);

  }

}
