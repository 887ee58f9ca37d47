/*
 * Collects option fields through chained setters and hands them all to the ModuleOption
 * constructor in build. Possible values build up over calls, and a default value given as a
 * boolean word is stored as a Boolean.
 */
package org.mule.tooling.weave.engine;

import com.google.common.collect.Lists;

import java.util.List;

public class ModuleOptionBuilder {

  private String name;

  private String type;

  private Object defaultValue;

  private String description;

  private List<String> possibleValues = Lists.newArrayList();

  public ModuleOptionBuilder() {}


  public ModuleOptionBuilder name(String name) {
    this.name = name;
    return this;
  }


  public ModuleOptionBuilder type(String type) {
    this.type = type;
    return this;
  }

  /**
   * The match ignores case, so "TRUE" becomes Boolean true and "False" becomes false. Any other
   * string, such as "utf-8", and null are stored as they are.
   */
  public ModuleOptionBuilder defaultValue(String defaultValue) {
    // Boolean literals are stored as Boolean values
    if ("true".equalsIgnoreCase(defaultValue)) {
      this.defaultValue = true;
    } else {
      if ("false".equalsIgnoreCase(defaultValue)) {
        this.defaultValue = false;
      } else {
        this.defaultValue = defaultValue;
      }
    }
    return this;
  }

  public ModuleOptionBuilder description(String description) {
    this.description = description;
    return this;
  }

  /**
   * This appends and never replaces, so earlier and duplicate values stay in the list.
   */
  public ModuleOptionBuilder possibleValue(String possibleValue) {
    this.possibleValues.add(possibleValue);
    return this;
  }

  /**
   * ArrayList.addAll throws NullPointerException when given a null list.
   */
  public ModuleOptionBuilder possibleValues(List<String> possibleValues) {
    this.possibleValues.addAll(possibleValues);
    return this;
  }

  public ModuleOption build() {
    return new ModuleOption(this.name, this.type, this.defaultValue, this.description, this.possibleValues);
  }
}
