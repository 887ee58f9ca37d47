// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.value;

import java.util.Collections;
import java.util.Set;

public class ValueResult {

  private final Set<Value> values;
  private final ResolvingFailure failure;

  private ValueResult(Set<Value> values, ResolvingFailure failure) {
    this.values = values;
    this.failure = failure;
  }

  public static ValueResult resultFrom(Set<Value> values) {
    return new ValueResult(values, null);
  }

  /** A failed result with that message. */
  public static ValueResult resultFrom(String failure) {
    return resultFrom(ResolvingFailure.Builder.newFailure().withMessage(failure).build());
  }

  public Set<Value> getValues() {
    return values;
  }

  public boolean isSuccess() {
    return failure == null;
  }

  public java.util.Optional<ResolvingFailure> getFailure() {
    return java.util.Optional.ofNullable(failure);
  }

  /** A failed result. */
  public static ValueResult resultFrom(ResolvingFailure failure) {
    return new ValueResult(Collections.emptySet(), failure);
  }
}
