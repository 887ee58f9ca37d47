// Stand-in for outside code: org.mule.tooling.client.api.error.ErrorTypeRepository, with the members its callers use.
package org.mule.tooling.client.api.error;

import java.io.Serializable;
import java.util.Set;

/** The error types an artifact knows: those a configuration may name, the runtime's internal ones and their namespaces. */
public class ErrorTypeRepository implements Serializable {

  private final Set<ErrorType> errorTypes;
  private final Set<ErrorType> internalErrorTypes;
  private final Set<String> errorNamespaces;

  public ErrorTypeRepository(Set<ErrorType> errorTypes, Set<ErrorType> internalErrorTypes, Set<String> errorNamespaces) {
    this.errorTypes = errorTypes;
    this.internalErrorTypes = internalErrorTypes;
    this.errorNamespaces = errorNamespaces;
  }

  public Set<ErrorType> getErrorTypes() {
    return errorTypes;
  }

  public Set<ErrorType> getInternalErrorTypes() {
    return internalErrorTypes;
  }

  public Set<String> getErrorNamespaces() {
    return errorNamespaces;
  }
}
