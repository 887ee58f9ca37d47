// Stand-in for outside code: org.mule.runtime.module.tooling.internal.artifact.params.ParameterSimpleValueExtractor, with the members its callers use.
package org.mule.runtime.module.tooling.internal.artifact.params;

import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;

/** Reads the text of a parameter given as a simple value. */
public final class ParameterSimpleValueExtractor {

  private ParameterSimpleValueExtractor() {}

  public static String extractSimpleValue(ParameterValue value) {
    if (!(value instanceof ParameterSimpleValue)) {
      throw new IllegalArgumentException("The parameter is not given as a simple value: " + value);
    }
    return ((ParameterSimpleValue) value).getValue();
  }
}
