package org.mule.tooling.utils;

import java.util.Optional;

/**
 * A mutable reference, mostly used to hand a value out of a lambda or an anonymous class.
 */
public class ObjectHolder<T> {

    private T value;

    public ObjectHolder() {
        this(null);
    }

    public ObjectHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean notNullValue() {
        return value != null;
    }

    /**
     * Returns the held value, or the given default when nothing is held.
     */
    public T or(T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public Optional<T> getOptionalValue() {
        return Optional.ofNullable(value);
    }
}
