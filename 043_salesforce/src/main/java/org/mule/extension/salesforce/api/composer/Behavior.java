/*
 * Holds a single mutable boolean option, clearOnNullValues, which starts as false. Equality,
 * hashing and toString all depend on that one flag alone.
 */
package org.mule.extension.salesforce.api.composer;

public class Behavior {

  /**
   * A no-argument instance keeps false until setClearOnNullValues changes it.
   */
  private boolean clearOnNullValues = false;

  public Behavior() {}

  public boolean isClearOnNullValues() {
    return clearOnNullValues;
  }

  public void setClearOnNullValues(boolean clearOnNullValues) {
    this.clearOnNullValues = clearOnNullValues;
  }

  @Override
  public String toString() {
    return String.format("Behavior{clearOnNullValues=%s}", clearOnNullValues);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Behavior behavior = (Behavior) obj;
    return clearOnNullValues == behavior.clearOnNullValues;
  }

  @Override
  public int hashCode() {
    // Boolean.hashCode gives 1231 for true and 1237 for false, so the two states hash apart.
    return Boolean.hashCode(clearOnNullValues);
  }
}
