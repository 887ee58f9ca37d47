// Stand-in for outside code: org.mule.tooling.client.api.component.ComponentType, with the members its callers use.
package org.mule.tooling.client.api.component;

import java.io.Serializable;
import java.util.Objects;

/** The kind of a component, by name; the known kinds have factory methods. */
public class ComponentType implements Serializable {

  private String name;

  public ComponentType() {
  }

  public ComponentType(String name) {
    this.name = name;
  }

  public static ComponentType flowComponentType(String name) {
    return new ComponentType(name);
  }

  public static ComponentType errorHandlingComponentType(String name) {
    return new ComponentType(name);
  }

  public static ComponentType onErrorComponentType(String name) {
    return new ComponentType(name);
  }

  public static ComponentType operationComponentType(String name) {
    return new ComponentType(name);
  }

  public static ComponentType routerComponentType(String name) {
    return new ComponentType(name);
  }

  public static ComponentType sourceComponentType(String name) {
    return new ComponentType(name);
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ComponentType && Objects.equals(name, ((ComponentType) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
