package org.mule.tooling.core.module.contribution;

import java.util.Objects;
import java.util.Optional;

/**
 * An error type an extension declares: its namespace and type (NAMESPACE:TYPE), whether it can be handled, and
 * the error it specializes. Equal when namespace, type, handleability and parent are.
 */
public class ErrorModel {

  private String namespace;
  private String type;
  private boolean handleable;
  private Optional<ErrorModel> parent = Optional.empty();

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

  public boolean isHandleable() {
    return handleable;
  }

  public void setHandleable(boolean handleable) {
    this.handleable = handleable;
  }

  public Optional<ErrorModel> getParent() {
    return parent;
  }

  public void setParent(Optional<ErrorModel> parent) {
    this.parent = parent;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ErrorModel)) {
      return false;
    }
    ErrorModel other = (ErrorModel) obj;
    return handleable == other.handleable && Objects.equals(namespace, other.namespace) && Objects.equals(type, other.type)
        && Objects.equals(parent, other.parent);
  }

  @Override
  public int hashCode() {
    return Objects.hash(namespace, type, handleable, parent);
  }

  @Override
  public String toString() {
    return namespace + ":" + type;
  }
}
