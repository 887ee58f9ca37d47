/*
 * Sets out what operations need from a connection. request takes a builder, a timeout already in
 * milliseconds and a fallback media type. It returns a future that completes with the body stream
 * and HTTP attributes, or fails. stop is called from the provider's disconnect, so an
 * implementation must not release resources the provider still shares.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

/**
 * A connection to one REST API: every request goes under its base address.
 */
public interface RestConnection {

  String getBaseUri();

  CompletableFuture<Result<InputStream, HttpResponseAttributes>> request(RestRequestBuilder requestBuilder,
                                                                         int responseTimeoutMillis,
                                                                         MediaType defaultResponseMediaType,
                                                                         StreamingHelper streamingHelper);

  void stop();
}
