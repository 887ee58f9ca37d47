// Stand-in for outside code: org.mule.runtime.extension.api.values.ValueBuilder, with the members its callers use.
package org.mule.runtime.extension.api.values;

import org.mule.runtime.api.value.Value;

public final class ValueBuilder {

  private final String id;
  private String displayName;

  private ValueBuilder(String id) {
    this.id = id;
    this.displayName = id;
  }

  public static ValueBuilder newValue(String id) {
    return new ValueBuilder(id);
  }

  public ValueBuilder withDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public Value build() {
    final String builtId = id;
    final String builtName = displayName;
    return new Value() {

      @Override
      public String getId() {
        return builtId;
      }

      @Override
      public String getDisplayName() {
        return builtName;
      }
    };
  }
}
