/*
 * Unchecked exception for an unauthorized Exchange response; its message is the given status code
 * as text.
 */
package org.mule.tooling.maven.exchange.service.error;

public class ExchangeUnauthorizedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ExchangeUnauthorizedException(int statusCode) {
    super(String.valueOf(statusCode));
  }
}
