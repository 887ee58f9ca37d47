// Stand-in for outside code: org.mule.runtime.http.api.domain.message.request.HttpRequestBuilder, with the members its callers use.
package org.mule.runtime.http.api.domain.message.request;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.EmptyHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;

public class HttpRequestBuilder {

  private String method = "GET";
  private URI uri;
  private final MultiMap<String, String> headers = new MultiMap<>();
  private final MultiMap<String, String> queryParams = new MultiMap<>();
  private HttpEntity entity = new EmptyHttpEntity();

  public HttpRequestBuilder method(HttpConstants.Method method) {
    this.method = method.name();
    return this;
  }

  public HttpRequestBuilder method(String method) {
    this.method = method;
    return this;
  }

  public HttpRequestBuilder uri(String uri) {
    this.uri = URI.create(uri);
    return this;
  }

  public HttpRequestBuilder uri(URI uri) {
    this.uri = uri;
    return this;
  }

  public HttpRequestBuilder addHeader(String name, String value) {
    headers.put(name.toLowerCase(Locale.ROOT), value);
    return this;
  }

  public HttpRequestBuilder headers(MultiMap<String, String> headers) {
    headers.entryList().forEach(e -> addHeader(e.getKey(), e.getValue()));
    return this;
  }

  public HttpRequestBuilder queryParams(MultiMap<String, String> params) {
    params.entryList().forEach(e -> queryParams.put(e.getKey(), e.getValue()));
    return this;
  }

  public HttpRequestBuilder entity(HttpEntity entity) {
    this.entity = entity;
    return this;
  }

  public HttpRequest build() {
    final String builtMethod = method;
    final URI builtUri = withQuery(uri);
    final MultiMap<String, String> builtHeaders = headers;
    final HttpEntity builtEntity = entity;
    return new HttpRequest() {

      @Override
      public String getMethod() {
        return builtMethod;
      }

      @Override
      public URI getUri() {
        return builtUri;
      }

      @Override
      public String getPath() {
        return builtUri.getPath();
      }

      @Override
      public MultiMap<String, String> getQueryParams() {
        MultiMap<String, String> params = new MultiMap<>();
        String query = builtUri.getRawQuery();
        if (query != null && !query.isEmpty()) {
          for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
          }
        }
        return params;
      }

      @Override
      public String getHeaderValue(String name) {
        return builtHeaders.get(name.toLowerCase(Locale.ROOT));
      }

      @Override
      public Collection<String> getHeaderNames() {
        return builtHeaders.keySet();
      }

      @Override
      public HttpEntity getEntity() {
        return builtEntity;
      }
    };
  }

  private URI withQuery(URI base) {
    if (queryParams.isEmpty()) {
      return base;
    }
    StringBuilder query = new StringBuilder(base.getRawQuery() == null ? "" : base.getRawQuery());
    queryParams.entryList().forEach(e -> {
      if (query.length() > 0) {
        query.append('&');
      }
      query.append(java.net.URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
          .append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
    });
    String s = base.toString();
    int q = s.indexOf('?');
    return URI.create((q < 0 ? s : s.substring(0, q)) + "?" + query);
  }
}
