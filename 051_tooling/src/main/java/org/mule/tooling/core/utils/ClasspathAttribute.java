/*
 * Implements a JDT classpath attribute as an immutable name/value pair, printed as name=value.
 */
package org.mule.tooling.core.utils;

import java.util.Objects;

import org.eclipse.jdt.core.IClasspathAttribute;

/**
 * A name/value attribute of a classpath entry.
 */
public class ClasspathAttribute implements IClasspathAttribute {

  private final String name;
  private final String value;

  public ClasspathAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    // Accepts any IClasspathAttribute implementation and compares name and value null-safely; a
    // null argument fails the instanceof check. hashCode uses the same two fields, consistent with
    // equals between instances of this class.
    if (!(obj instanceof IClasspathAttribute)) {
      return false;
    }
    IClasspathAttribute other = (IClasspathAttribute) obj;
    return Objects.equals(name, other.getName()) && Objects.equals(value, other.getValue());
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
