// Stand-in for outside code: org.mule.tooling.client.api.feature.Feature, with the members its callers use.
package org.mule.tooling.client.api.feature;

import java.util.function.Consumer;

/** A value offered only when the client version supports it. */
public final class Feature<T> {

  private static final Feature<?> DISABLED = new Feature<>(null);

  private final T value;

  private Feature(T value) {
    this.value = value;
  }

  public static <T> Feature<T> enabled(T value) {
    if (value == null) {
      throw new IllegalArgumentException("An enabled feature needs a value");
    }
    return new Feature<>(value);
  }

  @SuppressWarnings("unchecked")
  public static <T> Feature<T> disabled() {
    return (Feature<T>) DISABLED;
  }

  public boolean isEnabled() {
    return value != null;
  }

  public void ifEnabled(Consumer<T> consumer) {
    if (value != null) {
      consumer.accept(value);
    }
  }

  /** The offered value; a disabled feature has none. */
  public T get() {
    if (value == null) {
      throw new IllegalStateException("The feature is not enabled");
    }
    return value;
  }
}
