// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.runtime.app.declaration.api.ParameterValue;

public final class ParameterObjectValue implements ParameterValue {

  private String typeId;
  private Map<String, ParameterValue> parameters = new LinkedHashMap<>();

  public static Builder builder() {
    return new Builder();
  }

  public String getTypeId() {
    return typeId;
  }

  public Map<String, ParameterValue> getParameters() {
    return parameters;
  }

  public static final class Builder {

    private final ParameterObjectValue object = new ParameterObjectValue();

    public Builder ofType(String typeId) {
      object.typeId = typeId;
      return this;
    }

    public Builder withParameter(String name, String value) {
      return withParameter(name, ParameterSimpleValue.of(value));
    }

    public Builder withParameter(String name, ParameterValue value) {
      object.parameters.put(name, value);
      return this;
    }

    public ParameterObjectValue build() {
      return object;
    }
  }
}
