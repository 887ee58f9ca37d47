/*
 * Checked exception for WSDL metadata failures, built either from a message and a cause or from a
 * cause alone.
 */
package org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker;

public class WsdlDatasenseException extends Exception {

  private static final long serialVersionUID = -7957692743137541842L;

  public WsdlDatasenseException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public WsdlDatasenseException(final Throwable cause) {
    super(cause);
  }
}
