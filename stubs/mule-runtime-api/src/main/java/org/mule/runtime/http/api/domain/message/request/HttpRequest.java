// Stand-in for outside code: org.mule.runtime.http.api.domain.message.request.HttpRequest, with the members its callers use.
package org.mule.runtime.http.api.domain.message.request;

import java.net.URI;
import java.util.Collection;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.HttpEntity;

public interface HttpRequest {

  static HttpRequestBuilder builder() {
    return new HttpRequestBuilder();
  }

  String getMethod();

  URI getUri();

  String getPath();

  MultiMap<String, String> getQueryParams();

  /** Header names are matched without regard to case. */
  String getHeaderValue(String name);

  Collection<String> getHeaderNames();

  HttpEntity getEntity();
}
