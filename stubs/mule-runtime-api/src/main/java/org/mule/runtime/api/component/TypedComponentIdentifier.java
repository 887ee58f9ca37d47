// Stand-in for outside code: a component's identifier with its kind.
package org.mule.runtime.api.component;

public interface TypedComponentIdentifier {

  ComponentType getType();

  enum ComponentType {
    ROUTER, SCOPE, ROUTE, FLOW, SOURCE, OPERATION, ERROR_HANDLER, ON_ERROR, UNKNOWN
  }
}
