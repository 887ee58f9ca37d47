package org.mule.tooling.client.test.utils;

import com.google.common.base.Throwables;

import java.util.function.Function;

/**
 * A function whose body may throw a checked exception; apply rethrows it unchecked.
 */
@FunctionalInterface
public interface CheckedFunction<T, R> extends Function<T, R> {

  @Override
  default R apply(final T t) {
    try {
      return applyChecked(t);
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  R applyChecked(T t) throws Exception;
}
