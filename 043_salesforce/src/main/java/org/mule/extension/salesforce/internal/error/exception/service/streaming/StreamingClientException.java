/*
 * Unchecked exception that carries only a message, with no cause.
 */
package org.mule.extension.salesforce.internal.error.exception.service.streaming;

public class StreamingClientException extends RuntimeException {

  public StreamingClientException(String message) {
    super(message);
  }
}
