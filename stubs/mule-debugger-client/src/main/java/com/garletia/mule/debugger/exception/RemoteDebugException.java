// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.exception;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.Collections;

/**
 * An error the runtime reports for a debugger request, with the runtime's exception as the debugger shows it.
 */
public class RemoteDebugException extends Exception {

  private static final long serialVersionUID = 1L;

  private final ObjectFieldDefinition exception;

  public RemoteDebugException(String message, ObjectFieldDefinition exception) {
    super(message);
    this.exception = exception;
  }

  /**
   * An error with no exception object: the debugger shows its message as an exception's value.
   */
  public RemoteDebugException(String message) {
    this(message, new ObjectFieldDefinition("exception", RemoteDebugException.class.getName(), message,
                                            Collections.emptyList(), 0, null, false, null));
  }

  public ObjectFieldDefinition getException() {
    return exception;
  }
}
