// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.metadata.resolving;

import java.util.Optional;

public final class MetadataResult<T> {

  private final T value;
  private final String failure;

  private MetadataResult(T value, String failure) {
    this.value = value;
    this.failure = failure;
  }

  public static <T> MetadataResult<T> success(T value) {
    return new MetadataResult<>(value, null);
  }

  public static <T> MetadataResult<T> failure(String message) {
    return new MetadataResult<>(null, message);
  }

  public T get() {
    return value;
  }

  public boolean isSuccess() {
    return failure == null;
  }

  public Optional<String> getFailure() {
    return Optional.ofNullable(failure);
  }
}
