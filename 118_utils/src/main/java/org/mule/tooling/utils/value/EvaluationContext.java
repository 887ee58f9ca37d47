/*
 * Contract for the context a Value is computed against: it hands out an outbound requests object,
 * caches results per value, stores arbitrary metadata by key, and can return a debugging variant.
 * Both default evaluate methods simply ask the value to compute itself with this context.
 */
package org.mule.tooling.utils.value;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

public interface EvaluationContext {

    interface OutboundRequests {

    }

    /**
     * Managed debugging service.
     */
    public interface Debugger {

        void show(Supplier<Object> ... messages);

        default void show(Object ... values) {
            // Turns each value into a supplier of its toString, so the supplier-based overload
            // does all the work.
            show(Arrays.stream(values).map(it -> (Supplier<Object>) it::toString).toArray(Supplier[]::new));
        }
    }


    public <O extends OutboundRequests> O outbound();

    public default <R> Optional<R> evaluate(Value<R> toEvaluate) {
        return toEvaluate.compute(this);
    }

    public default <R> Optional<R> evaluateUpstream(Value<R> toEvaluate) {
        return toEvaluate.compute(this);
    }

    public boolean ignoreCachedValues();

    public void cacheResult(Value<?> value, Optional<?> result);

    public <R> Optional<R> getCachedResult(Value<R> value);

    public void invalidateCachedResult(Value<?> value);

    public default <X> X getMetadata(Object key) {
        return getMetadata(key,() -> null);
    }

    public <X> X getMetadata(Object key, Supplier<X> defaultValue);

    public <X> void setMetadata(Object key, X value);

    public <EC extends EvaluationContext> EC debugging(EvaluationDebugger.Factory factory);

}
