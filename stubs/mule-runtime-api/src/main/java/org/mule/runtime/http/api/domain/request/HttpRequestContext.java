// Stand-in for outside code: org.mule.runtime.http.api.domain.request.HttpRequestContext, with the members its callers use.
package org.mule.runtime.http.api.domain.request;

import org.mule.runtime.http.api.domain.message.request.HttpRequest;

public class HttpRequestContext {

  private final HttpRequest request;
  private final String scheme;

  public HttpRequestContext(HttpRequest request, String scheme) {
    this.request = request;
    this.scheme = scheme;
  }

  public HttpRequest getRequest() {
    return request;
  }

  public String getScheme() {
    return scheme;
  }
}
