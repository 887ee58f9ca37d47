// Stand-in for outside code: org.mule.metadata.message.api.el.ModuleDefinition, with the members its callers use.
package org.mule.metadata.message.api.el;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/** A module an expression may import ({@code name::element}): its name and the types of its elements. */
public class ModuleDefinition {

  private final String name;
  private final Map<String, MetadataType> elements;

  private ModuleDefinition(String name, Map<String, MetadataType> elements) {
    this.name = name;
    this.elements = Collections.unmodifiableMap(elements);
  }

  public String getName() {
    return name;
  }

  public Map<String, MetadataType> elements() {
    return elements;
  }

  public static class Builder {

    private final String name;
    private final Map<String, MetadataType> elements = new LinkedHashMap<>();

    Builder(String name) {
      this.name = name;
    }

    public Builder addElement(String name, MetadataType type) {
      elements.put(name, type);
      return this;
    }

    public ModuleDefinition build() {
      return new ModuleDefinition(name, elements);
    }
  }
}
