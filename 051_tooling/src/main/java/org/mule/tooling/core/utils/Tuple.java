/*
 * Pairs two values, either of which may be null; ExtensionModelLoaderUtils.loadExtensionModel
 * returns a plug-in paired with its model and resolver this way.
 */
package org.mule.tooling.core.utils;

import java.util.Objects;

/**
 * An immutable pair of values; equal when both values are.
 */
public class Tuple<A, B> {

  private final A first;
  private final B second;

  public Tuple(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Tuple<A, B> of(A first, B second) {
    return new Tuple<>(first, second);
  }

  public A first() {
    return first;
  }

  public B second() {
    return second;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality ignores the type parameters, so two tuples with equal values match whatever their
    // declared types, and Objects.equals lets null values compare equal.
    if (!(obj instanceof Tuple)) {
      return false;
    }
    Tuple<?, ?> other = (Tuple<?, ?>) obj;
    return Objects.equals(first, other.first) && Objects.equals(second, other.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
