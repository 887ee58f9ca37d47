// Stand-in for outside code: org.mule.weave.v2.module.option.ModuleOption, with the members its callers use.
package org.mule.weave.v2.module.option;

import java.util.List;

/** A reader or writer setting of a data format. */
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

  public String name() {
    return name;
  }

  public String dataType() {
    return type;
  }

  public Object defaultValue() {
    return defaultValue;
  }

  public String description() {
    return description;
  }

  public List<String> possibleValues() {
    return possibleValues;
  }
}
