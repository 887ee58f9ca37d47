// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ParameterValue;

public final class ParameterSimpleValue implements ParameterValue {

  private String value;
  private String type;

  private ParameterSimpleValue(String value, String type) {
    this.value = value;
    this.type = type;
  }

  public static ParameterSimpleValue of(String value) {
    // The type here is the string "STRING", where the runtime's class uses its ParameterType enum.
    return new ParameterSimpleValue(value, "STRING");
  }

  public static ParameterSimpleValue of(String value, String type) {
    return new ParameterSimpleValue(value, type);
  }

  public String getValue() {
    return value;
  }

  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    return value;
  }
}
