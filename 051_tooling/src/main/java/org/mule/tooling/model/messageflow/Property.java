/*
 * Two mutable fields back the read interface. Setters change them in place, and equality, hash and
 * text are all computed from their current values.
 */
package org.mule.tooling.model.messageflow;

import java.util.Objects;

/**
 * A name/value property of a node (an attribute of its element). Properties are equal when name and value are.
 */
public class Property implements IReadOnlyProperty {

  protected String name;
  protected String value;

  public Property() {
  }

  public Property(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The instanceof test turns null into false and lets a subclass with the same name and value
    // compare equal.
    if (!(obj instanceof Property)) {
      return false;
    }
    Property other = (Property) obj;
    return Objects.equals(name, other.name) && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    // The hash follows the current name and value, so it changes whenever either setter does.
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    // Null fields print as "null": name "a" with no value gives "a=null".
    return name + "=" + value;
  }
}
