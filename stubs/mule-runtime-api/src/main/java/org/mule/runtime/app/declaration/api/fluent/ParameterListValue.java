// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import java.util.ArrayList;
import java.util.List;

import org.mule.runtime.app.declaration.api.ParameterValue;

public final class ParameterListValue implements ParameterValue {

  private List<ParameterValue> values = new ArrayList<>();

  public static Builder builder() {
    return new Builder();
  }

  public List<ParameterValue> getValues() {
    return values;
  }

  public static final class Builder {

    private final ParameterListValue list = new ParameterListValue();

    public Builder withValue(String value) {
      return withValue(ParameterSimpleValue.of(value));
    }

    public Builder withValue(ParameterValue value) {
      list.values.add(value);
      return this;
    }

    public ParameterListValue build() {
      return list;
    }
  }
}
