/*
 * Builds a request from a RestRequestBuilder, sends it asynchronously on the provider's client,
 * and completes the future that request returns in one of three ways. A transport failure fails it
 * as TIMEOUT or CONNECTIVITY. A status that RestError maps fails it with that error and the
 * response body. Any other status completes it with the unread body stream and the status, reason
 * and headers. The defaults are written into the caller's builder in buildRequest before sending.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Sends requests with the provider's HTTP client, adding the default query parameters and headers;
 * an error status completes the answer with the REST error of that status.
 */
public class DefaultRestConnection implements RestConnection {

  private final String baseUri;
  private final String configName;
  private final HttpClient httpClient;
  private final HttpAuthentication authentication;
  private final MultiMap<String, String> defaultQueryParams;
  private final MultiMap<String, String> defaultHeaders;
  private final ExpressionLanguage expressionLanguage;

  public DefaultRestConnection(String baseUri, String configName, HttpClient httpClient, HttpAuthentication authentication,
                               MultiMap<String, String> defaultQueryParams, MultiMap<String, String> defaultHeaders,
                               ExpressionLanguage expressionLanguage) {
    this.baseUri = baseUri;
    this.configName = configName;
    this.httpClient = httpClient;
    this.authentication = authentication;
    this.defaultQueryParams = defaultQueryParams;
    this.defaultHeaders = defaultHeaders;
    this.expressionLanguage = expressionLanguage;
  }

  @Override
  public String getBaseUri() {
    return baseUri;
  }

  public String getConfigName() {
    return configName;
  }

  @Override
  public CompletableFuture<Result<InputStream, HttpResponseAttributes>> request(RestRequestBuilder requestBuilder,
                                                                                int responseTimeoutMillis,
                                                                                MediaType defaultResponseMediaType,
                                                                                StreamingHelper streamingHelper) {
    CompletableFuture<Result<InputStream, HttpResponseAttributes>> future = new CompletableFuture<>();
    // The third argument tells the client to follow redirects. authentication is null when the
    // provider supplied none.
    httpClient.sendAsync(buildRequest(requestBuilder), responseTimeoutMillis, true, authentication)
        .whenComplete((response, failure) -> {
          if (failure != null) {
            // Only a TimeoutException counts as TIMEOUT. String.valueOf turns a null failure
            // message into the text "null" instead of throwing.
            RestError error = failure instanceof TimeoutException ? RestError.TIMEOUT : RestError.CONNECTIVITY;
            future.completeExceptionally(new ModuleException(String.valueOf(failure.getMessage()), error, failure));
          } else if (RestError.getErrorByCode(response.getStatusCode()).isPresent()) {
            handleResponseError(response, defaultResponseMediaType, future, streamingHelper,
                                RestError.getErrorByCode(response.getStatusCode()).get());
          } else {
            future.complete(toResult(response, defaultResponseMediaType));
          }
        });
    return future;
  }

  /**
   * Completes the answer with the error of the response's status and its body as message.
   */
  protected void handleResponseError(HttpResponse response, MediaType defaultResponseMediaType,
                                     CompletableFuture<Result<InputStream, HttpResponseAttributes>> future,
                                     StreamingHelper streamingHelper, RestError error) {
    // The whole body is read into memory and decoded as UTF-8 whatever charset the response
    // declares. If the read fails, the body is left empty so the error status still reaches the
    // caller.
    String body;
    try {
      body = new String(response.getEntity().getBytes(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      body = "";
    }
    // Example: a 401 with body {"error":"x"} fails with the message HTTP 401: {"error":"x"} and
    // type UNAUTHORIZED. No cause is attached.
    future.completeExceptionally(new ModuleException("HTTP " + response.getStatusCode() + ": " + body, error));
  }

  /**
   * The request with the default query parameters and headers the request does not set itself.
   */
  protected HttpRequest buildRequest(RestRequestBuilder requestBuilder) {
    // The defaults are added to the caller's builder itself, so this call changes it. Whether a
    // key the builder already holds is kept or joined depends on addQueryParam and addHeader.
    if (defaultQueryParams != null) {
      defaultQueryParams.entryList().forEach(e -> requestBuilder.addQueryParam(e.getKey(), e.getValue()));
    }
    if (defaultHeaders != null) {
      defaultHeaders.entryList().forEach(e -> requestBuilder.addHeader(e.getKey(), e.getValue()));
    }
    return requestBuilder.build();
  }

  private Result<InputStream, HttpResponseAttributes> toResult(HttpResponse response, MediaType defaultMediaType) {
    // A response without Content-Type takes the operation's default media type. Otherwise the
    // header value is parsed as given.
    String contentType = response.getHeaderValue("Content-Type");
    // The entity stream is passed on unread, so whoever receives the result consumes and closes
    // it.
    return Result.<InputStream, HttpResponseAttributes>builder()
        .output(response.getEntity().getContent())
        .mediaType(contentType != null ? MediaType.parse(contentType) : defaultMediaType)
        .attributes(new HttpResponseAttributes(response.getStatusCode(), response.getReasonPhrase(), response.getHeaders()))
        .build();
  }

  @Override
  public void stop() {
    // The HTTP client belongs to the provider, which stops it.
  }
}
