package org.mule.extension.salesforce.api.core;

import java.io.Serializable;
import java.util.Map;

/**
 * HTTP headers and cookies sent with an Apex REST call; either may be null when the request names none.
 */
public class ApexRequestHeaders implements Serializable {

  private static final long serialVersionUID = 1L;

  private Map<String, String> headers;
  private Map<String, String> cookies;

  public Map<String, String> getHeaders() {
    return headers;
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  public Map<String, String> getCookies() {
    return cookies;
  }

  public void setCookies(Map<String, String> cookies) {
    this.cookies = cookies;
  }
}
