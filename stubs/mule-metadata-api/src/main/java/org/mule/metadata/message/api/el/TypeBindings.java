// Stand-in for outside code: org.mule.metadata.message.api.el.TypeBindings, with the members its callers use.
package org.mule.metadata.message.api.el;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;

/** The types of the names an expression may use, and the modules it may import. */
public class TypeBindings {

  private final Map<String, MetadataType> bindings;
  private final Map<String, ModuleDefinition> modules;

  private TypeBindings(Map<String, MetadataType> bindings, Map<String, ModuleDefinition> modules) {
    this.bindings = Collections.unmodifiableMap(bindings);
    this.modules = Collections.unmodifiableMap(modules);
  }

  public static Builder builder() {
    return new Builder();
  }

  /** A builder holding an event's names: {@code payload}, {@code attributes} and {@code vars}. */
  public static Builder builder(MuleEventMetadataType event) {
    Builder builder = new Builder();
    event.getMessageType().getPayloadType().ifPresent(type -> builder.addBinding("payload", type));
    event.getMessageType().getAttributesType().ifPresent(type -> builder.addBinding("attributes", type));
    builder.addBinding("vars", event.getVariables());
    return builder;
  }

  public Set<String> identifiers() {
    return bindings.keySet();
  }

  public Optional<MetadataType> lookup(String name) {
    return Optional.ofNullable(bindings.get(name));
  }

  public Collection<ModuleDefinition> modules() {
    return modules.values();
  }

  public Optional<ModuleDefinition> lookupModule(String name) {
    return Optional.ofNullable(modules.get(name));
  }

  public static class Builder {

    private final Map<String, MetadataType> bindings = new LinkedHashMap<>();
    private final Map<String, ModuleDefinition.Builder> modules = new LinkedHashMap<>();

    public Builder addBinding(String name, MetadataType type) {
      bindings.put(name, type);
      return this;
    }

    public Builder addAll(TypeBindings other) {
      bindings.putAll(other.bindings);
      other.modules.forEach((name, module) -> {
        ModuleDefinition.Builder builder = module(name);
        module.elements().forEach(builder::addElement);
      });
      return this;
    }

    public ModuleDefinition.Builder module(String name) {
      return modules.computeIfAbsent(name, ModuleDefinition.Builder::new);
    }

    public TypeBindings build() {
      Map<String, ModuleDefinition> built = new LinkedHashMap<>();
      modules.forEach((name, builder) -> built.put(name, builder.build()));
      return new TypeBindings(bindings, built);
    }
  }
}
