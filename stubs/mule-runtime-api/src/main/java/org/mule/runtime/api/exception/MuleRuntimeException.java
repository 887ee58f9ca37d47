// Stand-in for outside code: org.mule.runtime.api.exception.MuleRuntimeException, with the members its callers use.
package org.mule.runtime.api.exception;

/**
 * Keeps only the text of an I18nMessage, unlike the runtime's class, which also keeps the message
 * object.
 */
public class MuleRuntimeException extends RuntimeException {

  public MuleRuntimeException(String message) {
    super(message);
  }

  public MuleRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public MuleRuntimeException(Throwable cause) {
    super(cause);
  }

  public MuleRuntimeException(org.mule.runtime.api.i18n.I18nMessage message) {
    super(message.getMessage());
  }

  public MuleRuntimeException(org.mule.runtime.api.i18n.I18nMessage message, Throwable cause) {
    super(message.getMessage(), cause);
  }
}
