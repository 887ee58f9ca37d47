/*
 * Unchecked error whose message is just the numeric code; for example, code 401 gives the message
 * "401".
 */
package org.mule.tooling.maven.ui.service.error;

public class ExchangeUnauthorizedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ExchangeUnauthorizedException(int errorCode) {
    super(String.valueOf(errorCode));
  }
}
