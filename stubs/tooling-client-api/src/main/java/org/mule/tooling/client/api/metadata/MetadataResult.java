// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataResult, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What resolving metadata gave: the value, or the failures that kept it from being resolved. */
public class MetadataResult<T> implements Serializable {

  private final T value;
  private final List<MetadataFailure> failures;

  private MetadataResult(T value, List<MetadataFailure> failures) {
    this.value = value;
    this.failures = failures;
  }

  public static <T> MetadataResult<T> success(T value) {
    return new MetadataResult<>(value, Collections.emptyList());
  }

  public static <T> MetadataResult<T> failure(MetadataFailure... failures) {
    return new MetadataResult<>(null, new ArrayList<>(Arrays.asList(failures)));
  }

  public static <T> MetadataResult<T> failure(List<MetadataFailure> failures) {
    return new MetadataResult<>(null, new ArrayList<>(failures));
  }

  public boolean isSuccess() {
    return failures.isEmpty();
  }

  public T get() {
    return value;
  }

  public List<MetadataFailure> getFailures() {
    return failures;
  }
}
