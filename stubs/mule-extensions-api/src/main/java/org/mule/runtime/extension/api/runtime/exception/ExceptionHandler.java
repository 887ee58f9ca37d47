// Stand-in for outside code: org.mule.runtime.extension.api.runtime.exception.ExceptionHandler.
package org.mule.runtime.extension.api.runtime.exception;

/** Turns the exceptions an operation throws into the ones the runtime reports. */
public abstract class ExceptionHandler {

  public abstract Exception enrichException(Exception exception);
}
