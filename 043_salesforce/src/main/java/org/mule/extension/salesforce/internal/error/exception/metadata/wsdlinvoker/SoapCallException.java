package org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker;

/**
 * A call of an Apex SOAP method failed: the request could not be built or sent, or the service answered with a fault.
 */
public class SoapCallException extends Exception {

  private static final long serialVersionUID = 1L;

  public SoapCallException(String message, Throwable cause) {
    super(message, cause);
  }
}
