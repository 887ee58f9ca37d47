package com.garletia.cloudhub.client;

/**
 * A call to CloudHub that the service refused or that could not be made; the code is the HTTP status as text
 * ("401" when the token was refused), or "0" when no answer came.
 */
public class CloudHubException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String code;

  public CloudHubException(String message, String code) {
    super(message);
    this.code = code;
  }

  public CloudHubException(String message, Throwable cause) {
    super(message, cause);
    this.code = "0";
  }

  public String getCode() {
    return code;
  }
}
