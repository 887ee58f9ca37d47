// Stand-in for outside code: the runtime API's error of an event.
package org.mule.runtime.api.message;

public interface Error {

  String getDescription();

  String getDetailedDescription();

  ErrorType getErrorType();

  Throwable getCause();

  Message getErrorMessage();
}
