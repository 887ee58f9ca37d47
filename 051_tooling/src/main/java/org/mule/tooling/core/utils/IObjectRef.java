package org.mule.tooling.core.utils;

/**
 * A reference to a value read when needed (it may change between reads).
 */
@FunctionalInterface
public interface IObjectRef<T> {

  T get();
}
