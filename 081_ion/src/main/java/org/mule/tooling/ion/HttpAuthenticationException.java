package org.mule.tooling.ion;

import org.apache.commons.httpclient.HttpException;

/**
 * iON refused the user name and password (status 401).
 */
public class HttpAuthenticationException extends HttpException {

  private static final long serialVersionUID = 1L;

  public HttpAuthenticationException(String message) {
    super(message);
  }
}
