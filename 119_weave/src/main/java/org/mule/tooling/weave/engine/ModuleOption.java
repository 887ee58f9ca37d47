package org.mule.tooling.weave.engine;

import java.util.List;
import java.util.Map;

/**
 * A reader or writer setting of a data format: its name, its type ("String", "Boolean" or "Number"), its default,
 * its description and the values it may take (empty when any value goes).
 */
public class ModuleOption {

  private final String name;

  private final String type;

  private final Object defaultValue;

  private final String description;

  private final List<String> possibleValues;

  public ModuleOption(String name, String type, Object defaultValue, String description, List<String> possibleValues) {
    this.name = name;
    this.type = type;
    this.defaultValue = defaultValue;
    this.description = description;
    this.possibleValues = possibleValues;
  }

  /**
   * Builds the option from the engine's map of it (keys name, type, defaultValue, description, possibleValues); a
   * "true" or "false" default becomes a Boolean.
   */
  @SuppressWarnings("unchecked")
  public static ModuleOption from(Map<String, Object> option) {
    ModuleOptionBuilder builder = new ModuleOptionBuilder().name((String) option.get("name"))
        .type((String) option.get("type"))
        .defaultValue(option.get("defaultValue") == null ? null : String.valueOf(option.get("defaultValue")))
        .description((String) option.get("description"));
    if (option.get("possibleValues") != null) {
      builder.possibleValues((List<String>) option.get("possibleValues"));
    }
    return builder.build();
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public String getDescription() {
    return description;
  }

  public List<String> getPossibleValues() {
    return possibleValues;
  }

  public boolean isBoolean() {
    return "Boolean".equals(type);
  }

  public boolean isNumber() {
    return "Number".equals(type);
  }
}
