// Stand-in for outside code: org.mule.policies.model.Policy, with the members its callers use.
package org.mule.policies.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A custom policy as its YAML descriptor declares it.
 */
public class Policy {

  private final Map<String, Object> descriptor;

  protected Policy() {
    this(Collections.emptyMap());
  }

  Policy(Map<String, Object> descriptor) {
    this.descriptor = descriptor;
  }

  /**
   * The descriptor's configuration properties, in their order; entries that are not maps are left out.
   */
  @SuppressWarnings("unchecked")
  public List<Configuration> configuration() {
    List<Configuration> properties = new ArrayList<>();
    Object declared = descriptor.get("configuration");
    if (declared instanceof List) {
      for (Object property : (List<Object>) declared) {
        if (property instanceof Map) {
          properties.add(new DeclaredConfiguration((Map<String, Object>) property));
        }
      }
    }
    return properties;
  }

  private static final class DeclaredConfiguration implements Configuration {
    private final Map<String, Object> property;

    DeclaredConfiguration(Map<String, Object> property) {
      this.property = property;
    }

    private String text(String key) {
      Object value = property.get(key);
      return value == null ? null : value.toString();
    }

    @Override
    public String propertyName() {
      return text("propertyName");
    }

    @Override
    public String type() {
      return text("type");
    }

    @Override
    public String description() {
      return text("description");
    }

    @Override
    public String defaultValue() {
      return text("defaultValue");
    }

    @Override
    public Boolean optional() {
      Object value = property.get("optional");
      return value == null ? null : Boolean.valueOf(value.toString());
    }

    @Override
    public Integer minimumValue() {
      Object value = property.get("minimumValue");
      return value == null ? null : Integer.valueOf(value.toString());
    }

    @Override
    public Integer maximumValue() {
      Object value = property.get("maximumValue");
      return value == null ? null : Integer.valueOf(value.toString());
    }
  }
}
