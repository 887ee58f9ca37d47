// Stand-in for outside code: a component's identifier with its kind.
package org.mule.runtime.api.component;

public interface TypedComponentIdentifier {

  ComponentType getType();

  /** The identifier of the component's kind; none when only the type is known. */
  default ComponentIdentifier getIdentifier() {
    return null;
  }

  enum ComponentType {
    ROUTER, SCOPE, ROUTE, FLOW, SOURCE, OPERATION, ERROR_HANDLER, ON_ERROR, UNKNOWN, SUB_FLOW
  }
}
