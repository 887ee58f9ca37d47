// Stand-in for outside code: org.mule.runtime.api.util.LazyValue.
package org.mule.runtime.api.util;

import java.util.function.Supplier;

public class LazyValue<T> implements Supplier<T> {

  private Supplier<T> supplier;
  private volatile boolean computed;
  private T value;

  public LazyValue(Supplier<T> supplier) {
    this.supplier = supplier;
  }

  public LazyValue(T value) {
    this.value = value;
    this.computed = true;
  }

  @Override
  public synchronized T get() {
    if (!computed) {
      value = supplier.get();
      computed = true;
      supplier = null;
    }
    return value;
  }

  public boolean isComputed() {
    return computed;
  }

  public void ifComputed(java.util.function.Consumer<T> consumer) {
    if (computed) {
      consumer.accept(value);
    }
  }
}
