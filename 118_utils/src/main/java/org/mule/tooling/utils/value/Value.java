package org.mule.tooling.utils.value;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.mule.tooling.utils.value.caching.CachePolicy;
import org.mule.tooling.utils.value.caching.ExpiringCachePolicy;
import org.mule.tooling.utils.value.caching.StampCachePolicy;
import org.mule.tooling.utils.value.impl.CombinedValue;
import org.mule.tooling.utils.value.impl.CompositeValue;
import org.mule.tooling.utils.value.impl.ConditionalValue;
import org.mule.tooling.utils.value.impl.ConstantValue;
import org.mule.tooling.utils.value.impl.ExceptionHandlingValue;
import org.mule.tooling.utils.value.impl.ExternalValue;
import org.mule.tooling.utils.value.impl.FallbackValue;
import org.mule.tooling.utils.value.impl.InvalidValue;
import org.mule.tooling.utils.value.impl.MappedValue;
import org.mule.tooling.utils.value.impl.PairMappedValue;
import org.mule.tooling.utils.value.impl.PolicyBasedCachedValue;
import org.mule.tooling.utils.value.impl.ValidatedValue;

/**
 * A value is a description of a computation that follows simple rules,
 * through a set of valid {@link #compute(EvaluationContext)} implementations.
 *
 */
public interface Value<R> {

    public Optional<R> compute(EvaluationContext st);

    public default boolean isTrivial() {
        return false;
    }

    default <R2> Value<R2> mapped(Function<R, R2> mapper) {
        return new MappedValue<>(this, mapper);
    }

    default <R1, R2> Value<R2> combined(Value<R1> parameter, BiFunction<R, R1, R2> combiner) {
        return new CombinedValue<>(this, parameter , combiner);
    }

    default <R1, R2> PairedValue<R1, R2> pairUp(Function<R, R1> componentExtractor1, Function<R, R2> componentExtractor2) {
        return new PairMappedValue<>(this, componentExtractor1 , componentExtractor2);
    }

    /**
     * The unchecked helpers wrap any Throwable, including runtime exceptions and errors, in
     * ValueException; callers must inspect the cause to find the original failure.
     */
    static <I, R, E extends Exception> Function<I, R> unchecked(ThrowingFunction<I, R, E> mapper) { return mapper.safe(); }

    static <R, E extends Throwable> Supplier<R> unchecked(ThrowingSupplier<R, E> supplier) { return supplier.safe(); }

    static <I1, I2, R> BiFunction<I1, I2, R> unchecked(ThrowingBiFunction<I1, I2, R> mapper) { return mapper.safe(); }

    /**
     * If this value throws an exception of a kind that designated by the filter, substitute
     * it with an alternate value.
     *
     * @param filter the filter.
     * @param fallback the fallback.
     * @param <E> exception type of interest, any other exception is propagated.
     * @return a new value.
     */
    default <E extends Exception> Value<R> catching(Predicate<E> filter, Value<R> fallback) {
        // With no handler, matching exceptions are replaced by the fallback and nothing else
        // happens.
        return catching(filter, null, fallback);
    }

    default <E extends Throwable> Value<R> catching(Predicate<E> filter, BiConsumer<E, EvaluationContext> handler, Value<R> fallback) {
        return new FallbackValue<>(this,filter, handler ,fallback);
    }

    static <T extends Throwable> Predicate<T> instanceOf(Collection<Class<? extends T>> types) {
        // Compares exact classes, so a subclass of a listed type does not match.
        return (Predicate<T>) it -> types.contains(it.getClass());
    }

    /**
     *  If this value fails for any reason, replace the value with a fallback.
     *
     * @param fallback the fallback.
     * @param <E> exception type of interest, any other exception is propagated.
     * @return a new value.
     */
    default <E extends Exception> Value<R> catchingAll(Value<R> fallback) {
        // Objects::nonNull accepts every thrown exception, so any failure switches to the
        // fallback.
        return new FallbackValue<>(this,Objects::nonNull,null, fallback);
    }

    /**
     * If this value throws an exception matching the predicate, ignore it.
     *
     * @param predicate the exception filter.
     * @param <E> exception type of interest, any other exception is propagated.
     * @return a new value.
     */
    default <E extends Exception> Value<R> ignoring(Predicate<E> predicate) {
        return new ExceptionHandlingValue<>(this, predicate, null);
    }

    /**
     * Ignore any error thrown by this value.
     *
     * @param <E> exception type of interest, any other exception is propagated.
     * @return a new value.
     */
    default <E extends Exception> Value<R> ignoringAll() {
        // Same filter as catchingAll: every exception is matched.
        return new ExceptionHandlingValue<>(this, Objects::nonNull, null);
    }

    /**
     * Validates the computed value with the given predicate.
     *
     * @param validator a value lambda
     * @return a new validated value.
     */
    default PredicatedValue<R> provided(Predicate<R> validator) {
        return new ValidatedValue<>(this, validator);
    }

    /**
     * Says that in order for this value to yield an actual result,
     * the given request condition must be met in the {@link EvaluationContext}.
     *
     * @param validator a value lambda
     * @return a new validated value.
     */
    default <C extends EvaluationContext.OutboundRequests> PredicatedValue<R> required(Predicate<C> validator) {
        return new ConditionalValue<>(this, validator);
    }

    default Value<R> cached(Duration threshold) {
        // Shorthand for a single time-based expiring policy.
        return cached(new ExpiringCachePolicy(threshold));
    }

    default <S> Value<R> cached(StampCachePolicy.StampValidator<S> stampValidator, StampCachePolicy.StampProvider<R, S> stamper) {
        return cached(new StampCachePolicy(stamper, stampValidator));
    }

    /**
     * Same as the previous overload, but the stamper does not receive the context.
     */
    default <S> Value<R> cached(StampCachePolicy.StampValidator<S> stampValidator, StampCachePolicy.ContextFreeStampProvider<R, S> stamper) {
        return cached(new StampCachePolicy(stamper, stampValidator));
    }

    default Value<R> cached(CachePolicy<R> first) {
        return new PolicyBasedCachedValue<>(this, first);
    }

    default Value<R> cached(List<CachePolicy<R>> policies) {
        // Several policies can be combined in one cached value.
        return new PolicyBasedCachedValue<>(this, policies);
    }

    default Value<R> described(String descriptionTag) {
        return described(descriptionTag);
    }

    default Value<R> described() {
        return described();
    }

    /**
     * Mark the value as invariant, so future evaluations are considered identical at any point in time.
     *
     * @return a new immutable value.
     */
    default Value<R> constant() {
        return new ConstantValue<>(this);
    }

    /**
     * Declare this value as one that does not block or wait on anything to complete
     * the computation and can be executed at any point in time synchronously.
     * The value is evaluated with the given computer.
     *
     * @param computer a sync lambda
     * @return a new trivial value.
     */
    public static <O extends EvaluationContext.OutboundRequests, R> Value<R> trivial(Supplier<R> computer) {
        // The context is ignored; only the supplier's result is used.
        return trivial((Function<O, R>) (context) -> computer.get());
    }

    /**
     * Declare this value as one that does not block or wait on anything to complete
     * the computation and can be executed at any point in time synchronously.
     * The value is evaluated with the given computer.
     *
     * @param computer a sync lambda
     * @return a new trivial value.
     */
    public static <O extends EvaluationContext.OutboundRequests, R> Value<R> trivial(Function<O, R> computer) {
        // The true flag marks the value trivial; blocking passes false, the only difference
        // between the two factories.
        return new ExternalValue<>(computer, true);
    }

    /**
     * Declare this value as a blocking one, e.g. one that blocks or
     * waits on some external resource. The value is evaluated with the
     * given computer.
     *
     * @param computer a sync lambda
     * @return a new value.
     */
    public static <O extends EvaluationContext.OutboundRequests, R> Value<R> blocking(Supplier<R> computer) {
        return blocking((Function<O, R>) (context) -> computer.get());
    }

    /**
     * Declare this value as a blocking one, e.g. one that blocks or
     * waits on some external resource. The value is evaluated with the
     * given computer.
     *
     * @param computer a sync lambda
     * @return a new value.
     */
    public static <O extends EvaluationContext.OutboundRequests, R> Value<R> blocking(Function<O, R> computer) {
        return new ExternalValue<>(computer, false);
    }

    /**
     * Combine several alternative values into a single one.
     *
     * @param options the alternative values.
     * @return a new value.
     */
    @SafeVarargs
    public static <R> Value<R> options(Value<R>... options) {
        // The alternatives are handed to CompositeValue in the order given.
        return new CompositeValue<>(options);
    }


    public static <R> Value<R> invalid(Supplier<String> error) {
        return new InvalidValue<>(error);
    }

    /**
     * Obtain a description of the value.
     *
     * @return a human-readable description of this value.
     */
    public String getDescription();



    @FunctionalInterface
    public interface ThrowingFunction<T, R, E extends Throwable> {

        R apply(T t) throws E;

        /**
         * Catches Throwable, not just E, so errors and runtime exceptions are wrapped too.
         */
        default Function<T, R> safe() {
            return t -> {
                try {
                    return apply(t);
                } catch (Throwable e) {
                    throw new ValueException(e);
                }
            };
        }

    }

    @FunctionalInterface
    public interface ThrowingBiFunction<P1, P2, R> {

        R apply(P1 p1, P2 p2) throws Throwable;

        default BiFunction<P1, P2, R> safe() {
            return (p1, p2) -> {
                try {
                    return apply(p1, p2);
                } catch (Throwable e) {
                    throw new ValueException(e);
                }
            };
        }

    }

    @FunctionalInterface
    public interface ThrowingSupplier<R, E extends Throwable> {

        R supply() throws E;

        default Supplier<R> safe() {
            return () -> {
                try {
                    return supply();
                } catch (Throwable e) {
                    throw new ValueException(e);
                }
            };
        }

    }

}
