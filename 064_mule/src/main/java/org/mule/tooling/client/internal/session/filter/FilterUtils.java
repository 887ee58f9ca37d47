package org.mule.tooling.client.internal.session.filter;

import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/**
 * Helpers of the value filters.
 */
public final class FilterUtils {

  private FilterUtils() {}

  /** The value the declaration gives to the parameter of that name, in whichever of its groups. */
  public static Optional<ParameterValue> getParameterConfiguredValue(ParameterizedElementDeclaration declaration,
                                                                     String parameterName) {
    return declaration.getParameterGroups().stream()
        .flatMap(group -> group.getParameters().stream())
        .filter(parameter -> parameter.getName().equals(parameterName))
        .map(parameter -> parameter.getValue())
        .filter(Objects::nonNull)
        .findFirst();
  }
}
