// Stand-in for outside code: org.mule.tooling.client.api.error.ErrorType, with the members its callers use.
package org.mule.tooling.client.api.error;

import java.io.Serializable;
import java.util.Objects;

/** An error type of an artifact: its namespace and identifier, and the type it specialises (null for a root). */
public class ErrorType implements Serializable {

  private final String identifier;
  private final String namespace;
  private final ErrorType parentErrorType;

  public ErrorType(String identifier, String namespace, ErrorType parentErrorType) {
    this.identifier = identifier;
    this.namespace = namespace;
    this.parentErrorType = parentErrorType;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getNamespace() {
    return namespace;
  }

  public ErrorType getParentErrorType() {
    return parentErrorType;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ErrorType)) {
      return false;
    }
    ErrorType other = (ErrorType) o;
    return Objects.equals(identifier, other.identifier) && Objects.equals(namespace, other.namespace)
        && Objects.equals(parentErrorType, other.parentErrorType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(identifier, namespace);
  }

  @Override
  public String toString() {
    return namespace + ":" + identifier;
  }
}
