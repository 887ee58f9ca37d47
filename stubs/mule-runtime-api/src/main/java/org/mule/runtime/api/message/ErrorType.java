// Stand-in for outside code: the runtime API's error type.
package org.mule.runtime.api.message;

public interface ErrorType {

  String getIdentifier();

  String getNamespace();

  /** The error type this one specialises; none by default. */
  default ErrorType getParentErrorType() {
    return null;
  }
}
