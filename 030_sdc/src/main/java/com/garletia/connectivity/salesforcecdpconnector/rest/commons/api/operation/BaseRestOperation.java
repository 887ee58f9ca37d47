/*
 * Sends a request assembled by a RestRequestBuilder over a RestConnection and reports the outcome
 * through the runtime's CompletionCallback instead of returning it. doRequest asks for JSON and
 * passes the whole result on. doVoidRequest accepts any media type and keeps only the response
 * attributes. Both send failures through unwrap, so the callback gets the exception the request
 * raised rather than the future's wrapper.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.util.concurrent.CompletionException;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

/**
 * Runs a built request on the connection and hands the answer, or its failure, to the callback.
 */
public abstract class BaseRestOperation {

  /**
   * Returns before the response arrives. whenComplete runs its action once, so exactly one of
   * error or success is called for each request.
   */
  protected void doRequest(RestConfiguration config, RestConnection connection, RestRequestBuilder builder,
                           int responseTimeoutMillis, StreamingHelper streamingHelper,
                           CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    connection.request(builder, responseTimeoutMillis, MediaType.parse("application/json"), streamingHelper)
        .whenComplete((result, failure) -> {
          if (failure != null) {
            // unwrap strips a CompletionException layer so flows see the request's own error type.
            callback.error(unwrap(failure));
          } else {
            callback.success(result);
          }
        });
  }

  /**
   * For operations whose answer has no body worth reading: only the attributes reach the flow.
   */
  protected void doVoidRequest(RestConnection connection, RestRequestBuilder builder, int responseTimeoutMillis,
                               StreamingHelper streamingHelper, CompletionCallback<String, HttpResponseAttributes> callback) {
    connection.request(builder, responseTimeoutMillis, MediaType.ANY, streamingHelper)
        .whenComplete((result, failure) -> {
          if (failure != null) {
            callback.error(unwrap(failure));
          } else {
            // The output is left unset. An empty attributes Optional becomes null attributes
            // instead of failing.
            callback.success(Result.<String, HttpResponseAttributes>builder()
                .attributes(result.getAttributes().orElse(null)).build());
          }
        });
  }

  /**
   * Failures reported through dependent CompletableFuture stages come wrapped in
   * CompletionException, and this returns the wrapped cause. A CompletionException with no cause,
   * or any other throwable, is returned as it is.
   */
  private static Throwable unwrap(Throwable failure) {
    return failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
  }
}
