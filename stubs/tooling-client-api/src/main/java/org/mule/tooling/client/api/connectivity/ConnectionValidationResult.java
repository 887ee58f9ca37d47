// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.connectivity;

import org.mule.runtime.api.message.ErrorType;

/** Outcome of testing a connection: valid, or why not. */
public interface ConnectionValidationResult {

  boolean isValid();

  String getMessage();

  ErrorType getErrorType();

  String getException();
}
