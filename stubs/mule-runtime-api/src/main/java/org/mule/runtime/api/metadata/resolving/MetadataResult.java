// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.metadata.resolving;

import java.util.List;
import java.util.Collections;
import java.util.Arrays;
import java.util.Optional;

public final class MetadataResult<T> {

  private final T value;
  private final String failure;
  private List<MetadataFailure> failures;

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

  /** A failed result with the failures that caused it; its failure message is the first one's. */
  public static <T> MetadataResult<T> failure(MetadataFailure... failures) {
    MetadataResult<T> result = new MetadataResult<>(null, failures.length == 0 ? "" : String.valueOf(failures[0].getMessage()));
    result.failures = Arrays.asList(failures);
    return result;
  }

  public List<MetadataFailure> getFailures() {
    if (failures != null) {
      return failures;
    }
    return failure == null ? Collections.emptyList()
        : Collections.singletonList(MetadataFailure.Builder.newFailure().withMessage(failure).onComponent());
  }

  /** A failed result with the failures that caused it. */
  public static <T> MetadataResult<T> failure(List<MetadataFailure> failures) {
    return failure(failures.toArray(new MetadataFailure[0]));
  }
}
