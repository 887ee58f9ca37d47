/*
 * Unchecked exception for WSDL invocation failures that always carries both a message and a cause.
 */
package org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker;

public class WsdlInvokerException extends RuntimeException {

  private static final long serialVersionUID = 7169638971330732069L;

  public WsdlInvokerException(String message, Throwable cause) {
    super(message, cause);
  }
}
