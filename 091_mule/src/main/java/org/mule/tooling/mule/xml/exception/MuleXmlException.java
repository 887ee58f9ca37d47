/*
 * Checked exception for XML and schema handling failures; each constructor only passes the
 * message, cause and stack-trace options through to Exception.
 */
package org.mule.tooling.mule.xml.exception;

public class MuleXmlException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Leaves both message and cause null.
   */
  public MuleXmlException() {}

  public MuleXmlException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public MuleXmlException(String message, Throwable cause) {
    super(message, cause);
  }

  public MuleXmlException(String message) {
    super(message);
  }

  public MuleXmlException(Throwable cause) {
    super(cause);
  }
}
