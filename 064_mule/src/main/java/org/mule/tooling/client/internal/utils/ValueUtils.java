/*
 * Converts the runtime's value provider results into the client API's types. Each value becomes a
 * DTO with its id, display name, part name and converted children, at any depth, and a failure
 * keeps its message, reason and failure code. A thrown exception can also become a failed result
 * with no values.
 */
package org.mule.tooling.client.internal.utils;

import static java.util.stream.Collectors.toCollection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;

/** Turns the runtime's value provider results into the API's. */
public final class ValueUtils {

  private ValueUtils() {}

  public static org.mule.tooling.client.api.value.ValueResult toValueResultDTO(ValueResult valueResult) {
    // The failure is optional; when there is none the DTO gets null for it.
    return new org.mule.tooling.client.api.value.ValueResult(toValuesDTO(valueResult.getValues()),
                                                             valueResult.getFailure().map(ValueUtils::toResolvingFailureDTO)
                                                                 .orElse(null));
  }

  /** A failed result telling the exception: its message, its trace as the reason. */
  public static org.mule.tooling.client.api.value.ValueResult toFailureValueResultDTO(Exception e) {
    // The exception goes through the runtime's failure builder first and is then converted, so the
    // DTO keeps whatever message and reason that builder derives.
    return new org.mule.tooling.client.api.value.ValueResult(Collections.emptySet(),
                                                             toResolvingFailureDTO(ResolvingFailure.Builder.newFailure(e)
                                                                 .build()));
  }

  private static Set<org.mule.tooling.client.api.value.Value> toValuesDTO(Set<Value> values) {
    // A null set, such as a leaf value's children, becomes an empty set; this is where the
    // recursion through toValueDTO stops.
    if (values == null) {
      return Collections.emptySet();
    }
    // A LinkedHashSet keeps the values in the order the runtime's set iterates them.
    return values.stream().map(ValueUtils::toValueDTO).collect(toCollection(LinkedHashSet::new));
  }

  private static org.mule.tooling.client.api.value.Value toValueDTO(Value value) {
    // The children go back through toValuesDTO, so a whole tree of values is copied, one level per
    // call.
    return new org.mule.tooling.client.api.value.Value(value.getId(), value.getDisplayName(), value.getPartName(),
                                                       toValuesDTO(value.getChilds()));
  }

  private static org.mule.tooling.client.api.value.ResolvingFailure toResolvingFailureDTO(ResolvingFailure failure) {
    return new org.mule.tooling.client.api.value.ResolvingFailure(failure.getMessage(), failure.getReason(),
                                                                  failure.getFailureCode());
  }
}
