// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.value;

import java.util.Collections;
import java.util.Set;

public class ValueResult {

  private final Set<Object> values;
  private final String failure;

  private ValueResult(Set<Object> values, String failure) {
    this.values = values;
    this.failure = failure;
  }

  public static ValueResult resultFrom(Set<Object> values) {
    return new ValueResult(values, null);
  }

  public static ValueResult resultFrom(String failure) {
    return new ValueResult(Collections.emptySet(), failure);
  }

  public Set<Object> getValues() {
    return values;
  }

  public boolean isSuccess() {
    return failure == null;
  }

  public java.util.Optional<String> getFailure() {
    return java.util.Optional.ofNullable(failure);
  }

  /** A failed result, keeping the failure's message. */
  public static ValueResult resultFrom(ResolvingFailure failure) {
    return new ValueResult(Collections.emptySet(), failure.getMessage());
  }
}
