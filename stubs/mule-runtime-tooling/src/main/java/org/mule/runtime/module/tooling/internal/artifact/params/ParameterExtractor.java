// Stand-in for outside code: org.mule.runtime.module.tooling.internal.artifact.params.ParameterExtractor, with the members its callers use.
package org.mule.runtime.module.tooling.internal.artifact.params;

import static java.util.stream.Collectors.toList;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.fluent.ParameterListValue;
import org.mule.runtime.app.declaration.api.fluent.ParameterObjectValue;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;

/** Turns a declared parameter value into the value an expression sees: text, a list or a map of fields. */
public interface ParameterExtractor {

  static TypedValue<?> asDataWeaveExpression(ParameterValue value) {
    Object plain = plain(value);
    return new TypedValue<>(plain, DataType.fromObject(plain));
  }

  static Object plain(ParameterValue value) {
    if (value instanceof ParameterSimpleValue) {
      return ((ParameterSimpleValue) value).getValue();
    }
    if (value instanceof ParameterListValue) {
      return ((ParameterListValue) value).getValues().stream().map(ParameterExtractor::plain).collect(toList());
    }
    if (value instanceof ParameterObjectValue) {
      Map<String, Object> fields = new LinkedHashMap<>();
      ((ParameterObjectValue) value).getParameters().forEach((name, field) -> fields.put(name, plain(field)));
      return fields;
    }
    throw new IllegalArgumentException("Unknown kind of parameter value: " + value);
  }
}
