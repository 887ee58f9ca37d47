package org.mule.tooling.client.test.utils;

import com.google.common.base.Throwables;

import java.util.function.Consumer;

/**
 * A consumer whose body may throw a checked exception; accept rethrows it unchecked, so a test lambda can call code that
 * throws.
 */
@FunctionalInterface
public interface CheckedConsumer<T> extends Consumer<T> {

  @Override
  default void accept(final T t) {
    try {
      acceptChecked(t);
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  void acceptChecked(T t) throws Exception;
}
