// Stand-in for outside code: the tooling client API's value resolver result, as made by ValueResolverResult's factories.
package org.mule.tooling.client.api.value.resolver;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

class ImmutableValueResolverResult implements ValueResolverResult, Serializable {

  private final Set<ResolvedValue> values;
  private final List<ValueResolverFailure> failures;

  ImmutableValueResolverResult(Set<ResolvedValue> values, List<ValueResolverFailure> failures) {
    this.values = values;
    this.failures = failures;
  }

  @Override
  public boolean isSuccess() {
    return failures.isEmpty();
  }

  @Override
  public Set<ResolvedValue> getResolvedValues() {
    return values;
  }

  @Override
  public List<ValueResolverFailure> getFailures() {
    return failures;
  }
}
