/*
 * Immutable holder of a response's status code, reason phrase and headers, used as the attributes
 * of an operation's result.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

import java.io.Serializable;

import org.mule.runtime.api.util.MultiMap;

/**
 * Status and headers of the response an operation got.
 */
public class HttpResponseAttributes implements Serializable {

  private final int statusCode;
  private final String reasonPhrase;
  /**
   * Stored as given and not copied, so later changes to the caller's map show through getHeaders.
   */
  private final MultiMap<String, String> headers;

  public HttpResponseAttributes(int statusCode, String reasonPhrase, MultiMap<String, String> headers) {
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
    this.headers = headers;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  public MultiMap<String, String> getHeaders() {
    return headers;
  }
}
