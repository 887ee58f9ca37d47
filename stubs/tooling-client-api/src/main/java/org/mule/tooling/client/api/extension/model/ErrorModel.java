// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ErrorModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.Optional;

/** An error type of an extension: NAMESPACE:TYPE, whether it can be handled, and the error it specializes. */
public class ErrorModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String namespace;
  private final String type;
  private final Boolean handleable;
  private final ErrorModel parent;

  public ErrorModel(String namespace, String type, Boolean handleable, ErrorModel parent) {
    this.namespace = namespace;
    this.type = type;
    this.handleable = handleable;
    this.parent = parent;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getType() {
    return type;
  }

  public Optional<Boolean> getHandleable() {
    return Optional.ofNullable(handleable);
  }

  public Optional<ErrorModel> getParent() {
    return Optional.ofNullable(parent);
  }
}
