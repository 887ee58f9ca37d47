/*
 * Checked subtype of AgentException whose four constructors forward message and cause unchanged,
 * so callers catching AgentException receive it too.
 */
package com.garletia.agent.exception;

public class AgentEncryptionException extends AgentException {

  public AgentEncryptionException() {
    super();
  }

  public AgentEncryptionException(String message) {
    super(message);
  }

  public AgentEncryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentEncryptionException(Throwable cause) {
    super(cause);
  }
}
