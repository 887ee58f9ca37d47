/*
 * Value object for a property name, its value and an override flag. equals and hashCode use all
 * three fields, so the same name with a different value or flag is a different property.
 */
package com.garletia.agent.domain.properties;

import java.util.Objects;

/**
 * A JVM property the agent sets on the runtime; override tells whether it replaces an existing value.
 */
public class MuleProperty {

  private String name;
  private String value;
  private boolean override;

  public MuleProperty(String name, String value, boolean override) {
    this.name = name;
    this.value = value;
    this.override = override;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean isOverride() {
    return override;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MuleProperty)) {
      return false;
    }
    MuleProperty other = (MuleProperty) o;
    // Objects.equals lets a null name or value match only another null.
    return override == other.override && Objects.equals(name, other.name) && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value, override);
  }
}
