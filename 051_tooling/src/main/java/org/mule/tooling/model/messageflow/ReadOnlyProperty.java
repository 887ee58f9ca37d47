package org.mule.tooling.model.messageflow;

/**
 * A read-only view of a property: reads go to the property, so later changes show through.
 */
public class ReadOnlyProperty implements IReadOnlyProperty {

  private final Property property;

  public ReadOnlyProperty(Property property) {
    this.property = property;
  }

  @Override
  public String getName() {
    return property.getName();
  }

  @Override
  public String getValue() {
    return property.getValue();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ReadOnlyProperty && property.equals(((ReadOnlyProperty) obj).property);
  }

  @Override
  public int hashCode() {
    return property.hashCode();
  }

  @Override
  public String toString() {
    return property.toString();
  }
}
