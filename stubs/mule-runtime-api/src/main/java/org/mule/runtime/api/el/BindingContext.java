// Stand-in for outside code: the named values an expression is evaluated against.
package org.mule.runtime.api.el;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.metadata.TypedValue;

public class BindingContext {

  private final Map<String, TypedValue> bindings;

  private BindingContext(Map<String, TypedValue> bindings) {
    this.bindings = Collections.unmodifiableMap(new LinkedHashMap<>(bindings));
  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<TypedValue> lookup(String identifier) {
    return Optional.ofNullable(bindings.get(identifier));
  }

  public Set<String> identifiers() {
    return bindings.keySet();
  }

  public static class Builder {

    private final Map<String, TypedValue> bindings = new LinkedHashMap<>();

    public Builder addBinding(String identifier, TypedValue value) {
      bindings.put(identifier, value);
      return this;
    }

    /**
     * This stub calls the supplier at once. The runtime's builder keeps the supplier and gets the
     * value only when it is needed.
     */
    public Builder addBinding(String identifier, java.util.function.Supplier<TypedValue> value) {
      bindings.put(identifier, value.get());
      return this;
    }

    public BindingContext build() {
      return new BindingContext(bindings);
    }
  }
}
