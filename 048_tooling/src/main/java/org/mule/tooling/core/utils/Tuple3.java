/*
 * Groups three values as one value. equals and hashCode both use all three, and null is allowed in
 * any slot, so new Tuple3<>("a", null, 1) equals another tuple built the same way and has the same
 * hash.
 */
package org.mule.tooling.core.utils;

import java.util.Objects;

/**
 * An immutable triple of values; equal when all three values are.
 */
public class Tuple3<A, B, C> {

  private final A first;
  private final B second;
  private final C third;

  public Tuple3(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public A first() {
    return first;
  }

  public B second() {
    return second;
  }

  public C third() {
    return third;
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof lets a subclass instance compare equal; type arguments are not compared, only the
    // values.
    if (!(obj instanceof Tuple3)) {
      return false;
    }
    Tuple3<?, ?, ?> other = (Tuple3<?, ?, ?>) obj;
    return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second, third);
  }
}
