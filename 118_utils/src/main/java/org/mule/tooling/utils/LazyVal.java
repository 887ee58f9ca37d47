/*
 * Computes a value on first use with double-checked locking and caches it. doGet runs once unless
 * it throws, in which case the next call tries again.
 */
package org.mule.tooling.utils;

import java.util.Optional;

public abstract class LazyVal<T> {

    /**
     * null means the value is not computed yet; an empty Optional caches a null result.
     */
    private volatile Optional<T> value;

    public final T get() {
        Optional<T> val = initValueIfNecessary();
        return val.orElse(null);
    }

    private Optional<T> initValueIfNecessary() {
        Optional<T> result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    value = result = Optional.ofNullable(doGet());
                }
            }
        }
        return result;
    }

    public final boolean isPresent() {
        Optional<T> val = initValueIfNecessary();
        return val.isPresent();
    }

    protected abstract T doGet();
}
