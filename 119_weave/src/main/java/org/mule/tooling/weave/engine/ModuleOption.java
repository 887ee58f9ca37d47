package org.mule.tooling.weave.engine;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A reader or writer option of a DataWeave data format, as the studio's editors show it: name, type (String, Boolean,
 * Number ...), default value, description and the values it may take (empty when any value goes).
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

  /** From the engine's map of an option: name, type, defaultValue, description, possibleValues. */
  @SuppressWarnings("unchecked")
  public static ModuleOption from(Map<String, Object> option) {
    Object possibleValues = option.get("possibleValues");
    return new ModuleOption((String) option.get("name"), (String) option.get("type"), option.get("defaultValue"),
        (String) option.get("description"), possibleValues == null ? Collections.emptyList() : (List<String>) possibleValues);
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

  public boolean isNumber() {
    return "Number".equalsIgnoreCase(type);
  }

  public boolean isBoolean() {
    return "Boolean".equalsIgnoreCase(type);
  }
}
