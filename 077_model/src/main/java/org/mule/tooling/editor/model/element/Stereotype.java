/*
 * Holds no JAXB annotations; equals, hashCode and toString read just namespace and type, and
 * parent is only stored.
 */
package org.mule.tooling.editor.model.element;

import java.util.Objects;

/**
 * A component stereotype (namespace and type, e.g. MULE:PROCESSOR) and the stereotype it specializes. Stereotypes
 * are equal when namespace and type are.
 */
public class Stereotype {

  private String namespace;
  private String type;
  /**
   * Not part of equality or hashing, so stereotypes that differ only in parent are equal.
   */
  private Stereotype parent;

  public Stereotype() {
  }

  public Stereotype(String namespace, String type) {
    this.namespace = namespace;
    this.type = type;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Stereotype getParent() {
    return parent;
  }

  public void setParent(Stereotype parent) {
    this.parent = parent;
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(obj instanceof Stereotype)) {
      return false;
    }
    Stereotype other = (Stereotype) obj;
    return Objects.equals(namespace, other.namespace) && Objects.equals(type, other.type);
  }

  @Override
  public int hashCode() {
    return Objects.hash(namespace, type);
  }

  @Override
  public String toString() {
    // Nulls print as the word null, so a default-constructed instance shows null:null.
    return namespace + ":" + type;
  }
}
