/*
 * Lists all bulk ingest jobs with a GET to "/api/v1/ingest/jobs" that asks for JSON and streams
 * the response body to the callback as an InputStream. It takes no ID or path value, so only the
 * shared request parameters and the response timeout from Connector Overrides shape the call,
 * which goes through the inherited doRequest.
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

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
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

public class GetAllBulkJobsOperation extends BaseRestOperation {

  /**
   * Has no placeholders, so no addUriParam call follows; adding one would need a matching brace
   * name here.
   */
  private final static String OPERATION_PATH = "/ingest/jobs";
  private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  /**
   * Logger keyed to this class, so its debug output can be switched on apart from the other
   * operations.
   */
  private final static Logger logger = LoggerFactory.getLogger(GetAllBulkJobsOperation.class);
    
  /**
   * No OutputResolver is declared, unlike the single-job lookup, so output metadata for this JSON
   * is not resolved from a schema.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Bulk - List Jobs")
  @Summary("Retrieves a list of all bulk jobs.")
  @MediaType(value = "application/json")
  public void getBulkJobs(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Resolves to "/api/v1/ingest/jobs" under the connection's base URI; the accept header asks
    // the server for JSON to match the declared media type.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("accept", "application/json");

    // Shows the URI as the builder resolved it, with any query values from the Request Parameters
    // group.
    logger.debug("Request URL: {}", builder.getUri());
    // The response timeout is read from the overrides on each call rather than fixed at connection
    // time.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
