// Stand-in for outside code: org.mule.runtime.api.util.Reference, with the members its callers use.
package org.mule.runtime.api.util;

/** A mutable holder of a value, for lambdas that update it. */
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
