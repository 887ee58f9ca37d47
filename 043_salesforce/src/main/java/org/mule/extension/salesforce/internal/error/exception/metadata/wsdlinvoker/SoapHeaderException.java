/*
 * Checked exception that only wraps an underlying cause and adds no message of its own.
 */
package org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker;

public class SoapHeaderException extends Exception {

  private static final long serialVersionUID = 7322894771315550250L;

  public SoapHeaderException(final Throwable cause) {
    super(cause);
  }

}
