// Stand-in for outside code: org.mule.runtime.http.api.domain.message.response.HttpResponse, with the members its callers use.
package org.mule.runtime.http.api.domain.message.response;

import java.util.Collection;
import java.util.Locale;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.EmptyHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;

/**
 * In this stub HttpResponse is a concrete class with a nested Builder; in the library it is an
 * interface, and its builder() returns an HttpResponseBuilder.
 */
public class HttpResponse {

  private final int statusCode;
  private final String reasonPhrase;
  private final MultiMap<String, String> headers;
  private final HttpEntity entity;

  private HttpResponse(int statusCode, String reasonPhrase, MultiMap<String, String> headers, HttpEntity entity) {
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
    this.headers = headers;
    this.entity = entity;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  /** Header names are kept in lower case. */
  public MultiMap<String, String> getHeaders() {
    return headers;
  }

  public String getHeaderValue(String name) {
    return headers.get(name.toLowerCase(Locale.ROOT));
  }

  public Collection<String> getHeaderNames() {
    return headers.keySet();
  }

  public HttpEntity getEntity() {
    return entity;
  }

  public static class Builder {

    private int statusCode = 200;
    private String reasonPhrase = "";
    private final MultiMap<String, String> headers = new MultiMap<>();
    private HttpEntity entity = new EmptyHttpEntity();

    public Builder statusCode(int statusCode) {
      this.statusCode = statusCode;
      return this;
    }

    public Builder reasonPhrase(String reasonPhrase) {
      this.reasonPhrase = reasonPhrase;
      return this;
    }

    public Builder addHeader(String name, String value) {
      headers.put(name.toLowerCase(Locale.ROOT), value);
      return this;
    }

    public Builder entity(HttpEntity entity) {
      this.entity = entity;
      return this;
    }

    public HttpResponse build() {
      return new HttpResponse(statusCode, reasonPhrase, headers, entity);
    }
  }
}
