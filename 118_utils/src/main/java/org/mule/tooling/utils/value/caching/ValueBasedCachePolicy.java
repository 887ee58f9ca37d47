package org.mule.tooling.utils.value.caching;

import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.tooling.utils.value.EvaluationContext;

/**
 * A cache policy that checks a {@link Value} to decide if it's cached version is stale.
 *
 * <p>
 * It uses a {@link StampProvider} function for computing the stamp. This stamp provides the runtime context value for analyzing
 * changes. <br>
 * Then, when comparing if the stamp changed, it will use a {@link StampValidator} which gives the logic for determining if the
 * stamps where similar.
 * It uses the {@link StampValidator} to compare for metadata changes in different evaluations of the {@link Value}. For this, it
 * uses the {@link EvaluationContext} hold metadata between {@link Value} evaluations.
 *
 *
 * @param <T>
 *            - The type of value for evaluation staleness.
 * @param <S>
 *            - The type of the metadata used to detect changes to the value.
 */
public class ValueBasedCachePolicy<T, S> extends StampCachePolicy<T, S> {

  public ValueBasedCachePolicy(final Supplier<S> valueSupplier) {
    // The cached value is ignored and staleness follows the supplier's result via equals. A null
    // result counts as stale, so equals never runs on a null old stamp.
    super(v -> valueSupplier.get(), Object::equals);
  }

  public <OR extends EvaluationContext.OutboundRequests> ValueBasedCachePolicy(Function<OR, S> valueSupplier) {
    // Stamps what the function returns for the context's outbound requests, compared with equals.
    super((context, v) -> valueSupplier.apply(context.outbound()), Object::equals);
  }

  public <OR extends EvaluationContext.OutboundRequests> ValueBasedCachePolicy(final Function<OR, S> valueSupplier,
          final BiPredicate<S, S> predicate) {
    // The predicate returning true means both stamps are the same state, so the cached value stays
    // fresh.
    super((context, v) -> valueSupplier.apply(context.outbound()), (v1, v2) -> predicate.test(v1, v2));
  }

}
