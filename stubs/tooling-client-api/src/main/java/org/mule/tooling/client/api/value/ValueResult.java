// Stand-in for outside code: org.mule.tooling.client.api.value.ValueResult, with the members its callers use.
package org.mule.tooling.client.api.value;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;

/** The values a provider gave, or why it could not. */
public class ValueResult implements Serializable {

  private final Set<Value> values;
  private final ResolvingFailure failure;

  public ValueResult(Set<Value> values, ResolvingFailure failure) {
    this.values = values;
    this.failure = failure;
  }

  public Set<Value> getValues() {
    return values;
  }

  public Optional<ResolvingFailure> getFailure() {
    return Optional.ofNullable(failure);
  }

  public boolean isSuccess() {
    return failure == null;
  }
}
