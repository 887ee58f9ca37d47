package org.mule.tooling.utils;

import java.util.function.Supplier;

/**
 * A {@link LazyVal} computed by a supplier: the supplier runs at most once, on the first
 * {@link #getOrCompute()}.
 */
public class LazyValue<T> extends LazyVal<T> {

    private final Supplier<T> supplier;

    public LazyValue(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public T getOrCompute() {
        return get();
    }

    @Override
    protected T doGet() {
        return supplier.get();
    }
}
