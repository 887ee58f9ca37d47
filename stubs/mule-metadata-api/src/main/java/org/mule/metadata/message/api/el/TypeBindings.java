// Stand-in for outside code: org.mule.metadata.message.api.el.TypeBindings, with the members its callers use.
package org.mule.metadata.message.api.el;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/** The types of the names an expression may use. */
public class TypeBindings {

  private final Map<String, MetadataType> bindings;

  private TypeBindings(Map<String, MetadataType> bindings) {
    this.bindings = Collections.unmodifiableMap(bindings);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private final Map<String, MetadataType> bindings = new LinkedHashMap<>();

    public Builder addBinding(String name, MetadataType type) {
      bindings.put(name, type);
      return this;
    }

    public TypeBindings build() {
      return new TypeBindings(bindings);
    }
  }
}
