package org.mule.tooling.client.internal.persistence;

/**
 * A mutable holder, for values set from inside a lambda.
 */
public class Reference<T> {

  private T value;

  public Reference() {}

  public Reference(T value) {
    this.value = value;
  }

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
