/*
 * Fetches the list of data model objects, their fields and their categories with a single
 * parameterless GET. The operation method builds a RestRequestBuilder from the fixed path and the
 * JSON accept header, logs the URI, and passes the request with the response timeout to the
 * inherited doRequest. The result comes back through the completion callback.
 */
package com.garletia.connectors.sdc.internal.operation;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.sdc.internal.metadata.GetMetaByCategoryOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance state; only static constants.
 */
public class GetMetaByCategoryOperation extends BaseRestOperation {

  /**
   * Fixed path with no placeholders, so no addUriParam call is needed; it becomes
   * /api/v1/profile/metadata.
   */
  private static final String OPERATION_PATH = "/profile/metadata";
  private static final Logger logger = LoggerFactory.getLogger(GetMetaByCategoryOperation.class);
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Takes no operation-specific inputs, so only the shared Request Parameters and Connector
   * Overrides groups can shape the request. The void return and the CompletionCallback make the
   * body stream and HttpResponseAttributes reach the caller asynchronously.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Profile - List Metadata")
  @Summary("Returns the list of data model objects, their fields, and category.")
  @MediaType("application/json")
  @OutputResolver(output = GetMetaByCategoryOutputMetadataResolver.class)
  public void getMetaByCategory(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The query format is still set even though this method adds no query parameters of its own;
    // the builder also receives the request parameters group.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json");

    // Writes the request URI at debug level.
    logger.debug("Request URL: {}", builder.getUri());

    // Delegates sending, streaming and callback completion to doRequest, using the timeout from
    // the overrides group.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
