/*
 * Accumulates the parts of one HTTP request and turns them into a runtime HttpRequest in build.
 * The constructor seeds query parameters and headers from the user's RequestParameters. The add
 * methods append to these, so a name given both ways is sent with both values. Path parameters are
 * substituted and encoded only in getUri, and the body becomes a fixed entity as soon as setBody
 * is called. setQueryParamFormat affects only the addQueryParams calls made after it.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.RequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.StreamingType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.entity.EmptyHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.entity.InputStreamHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.request.HttpRequestBuilder;

/**
 * Collects one REST request: the path template's {name} parameters, query parameters, headers and
 * body. A null value leaves its parameter or header out.
 */
public class RestRequestBuilder {

  /**
   * How a query parameter with several values is written: MULTIMAP repeats it, COMMA_DELIMITED
   * joins the values.
   */
  public enum QueryParamFormat {
    MULTIMAP, COMMA_DELIMITED
  }

  private final String baseUri;
  private final String path;
  private final HttpConstants.Method method;
  /**
   * LinkedHashMap keeps the order in which getUri substitutes the parameters. A repeated name
   * keeps only its last value.
   */
  private final Map<String, String> uriParams = new LinkedHashMap<>();
  private final MultiMap<String, String> queryParams = new MultiMap<>();
  private final MultiMap<String, String> headers = new MultiMap<>();
  /**
   * Read only inside addQueryParams, so changing it later leaves values already added as they
   * were.
   */
  private QueryParamFormat queryParamFormat = QueryParamFormat.MULTIMAP;
  /**
   * Stays an empty entity unless setBody gets a non-null stream, so requests without a body send
   * none.
   */
  private HttpEntity body = new EmptyHttpEntity();

  public RestRequestBuilder(String baseUri, String path, HttpConstants.Method method, RequestParameters parameters) {
    this.baseUri = baseUri;
    this.path = path;
    this.method = method;
    // A null group skips seeding. A group with null maps still works because its getters return
    // empty maps.
    if (parameters != null) {
      parameters.getCustomQueryParams().entryList().forEach(e -> queryParams.put(e.getKey(), e.getValue()));
      parameters.getCustomHeaders().entryList().forEach(e -> headers.put(e.getKey(), e.getValue()));
    }
  }

  public RestRequestBuilder setQueryParamFormat(QueryParamFormat queryParamFormat) {
    this.queryParamFormat = queryParamFormat;
    return this;
  }

  public RestRequestBuilder addHeader(String name, String value) {
    if (value != null) {
      headers.put(name, value);
    }
    return this;
  }

  public RestRequestBuilder addQueryParam(String name, Object value) {
    if (value != null) {
      queryParams.put(name, String.valueOf(value));
    }
    return this;
  }

  public RestRequestBuilder addQueryParams(String name, List<String> values) {
    // A null or empty list adds nothing.
    if (values != null && !values.isEmpty()) {
      // With COMMA_DELIMITED, values [a, b] become one value "a,b". With MULTIMAP they become two
      // values under the same name.
      if (queryParamFormat == QueryParamFormat.COMMA_DELIMITED) {
        queryParams.put(name, String.join(",", values));
      } else {
        values.forEach(v -> queryParams.put(name, v));
      }
    }
    return this;
  }

  public RestRequestBuilder addUriParam(String name, String value) {
    if (value != null) {
      uriParams.put(name, value);
    }
    return this;
  }

  public RestRequestBuilder setBody(TypedValue<InputStream> body, StreamingType streamingType) {
    if (body != null && body.getValue() != null) {
      // ALWAYS wraps the stream itself, so it is read while the request is sent. NEVER, AUTO and a
      // null type all read it fully into bytes here, and an IOException is rethrown as
      // UncheckedIOException.
      if (streamingType == StreamingType.ALWAYS) {
        this.body = new InputStreamHttpEntity(body.getValue());
      } else {
        try {
          this.body = new ByteArrayHttpEntity(body.getValue().readAllBytes());
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
    return this;
  }

  /**
   * The address with the path parameters filled in, without the query.
   */
  public String getUri() {
    String filled = path;
    for (Map.Entry<String, String> param : uriParams.entrySet()) {
      // Each {name} is replaced by its value encoded as a form component, and + is then turned
      // into %20 because the form encoder writes spaces as +. For example, "a b/c" becomes
      // a%20b%2Fc. A placeholder with no value stays in the path as written.
      filled = filled.replace("{" + param.getKey() + "}",
                              URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
    }
    // baseUri and the filled path are joined as they are, with no separator added.
    return baseUri + filled;
  }

  public HttpRequest build() {
    // Query parameters are handed to the builder separately, since getUri returns the address
    // without them.
    HttpRequestBuilder builder = HttpRequest.builder().method(method).uri(getUri()).queryParams(queryParams).entity(body);
    // Each value is added on its own, so a name with several values appears as several headers.
    headers.entryList().forEach(e -> builder.addHeader(e.getKey(), e.getValue()));
    return builder.build();
  }
}
