// Stand-in for outside code: org.mule.tooling.client.api.value.resolver.ValueResolverResult, with the members its callers use.
package org.mule.tooling.client.api.value.resolver;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** What resolving a parameter's values gave: the values, or the failures that kept them from being resolved. */
public interface ValueResolverResult {

  boolean isSuccess();

  Set<ResolvedValue> getResolvedValues();

  List<ValueResolverFailure> getFailures();

  static ValueResolverResult success(Set<ResolvedValue> values) {
    return new ImmutableValueResolverResult(values, Collections.emptyList());
  }

  static ValueResolverResult failure(ValueResolverFailure failure) {
    return new ImmutableValueResolverResult(Collections.emptySet(), Collections.singletonList(failure));
  }
}
