/*
 * Gets one bulk ingest job by its ID with a GET to "/api/v1/ingest/jobs/{id}", asking for JSON and
 * streaming the reply to the callback as an InputStream. The ID goes into the path placeholder,
 * the resolved URI is logged at debug level, and the inherited doRequest sends the request with
 * the response timeout taken from Connector Overrides. GetBulkJobOutputMetadataResolver gives the
 * output type at design time.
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
import com.garletia.connectors.sdc.internal.metadata.GetBulkJobOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetBulkJobOperation extends BaseRestOperation {

  /**
   * Same template as the delete-job operation; "{id}" must match the key passed to addUriParam
   * below.
   */
  private final static String OPERATION_PATH = "/ingest/jobs/{id}";
  /**
   * Query parameter layout shared with the sibling operations; this operation adds no query values
   * itself.
   */
  private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  private final static Logger logger = LoggerFactory.getLogger(GetBulkJobOperation.class);
    
  /**
   * Unlike the delete-job call, this one declares JSON and an output resolver, since the reply
   * carries job details.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Bulk - Get Job")
  @Summary("Retrieves detailed information about a job given its ID.")
  @MediaType(value = "application/json")
  @OutputResolver(output = GetBulkJobOutputMetadataResolver.class)
  public void getBulkJob(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Job ID") @Summary("The Job ID returned in the response body from the Create Job request") @Example("ba26b73c-58b6-4b7b-bc66-63d1fe8e222a") String idUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // For an ID "ba26b73c-58b6-4b7b-bc66-63d1fe8e222a" the path resolves to
    // "/api/v1/ingest/jobs/ba26b73c-58b6-4b7b-bc66-63d1fe8e222a"; the accept header requests JSON
    // to match the declared media type.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("accept", "application/json")
      .addUriParam("id", idUriParam);

    // Logged after the ID is added, so the output shows the resolved job path rather than the
    // template.
    logger.debug("Request URL: {}", builder.getUri());
    // Passes config as well as connection, which the void variant does not; the body reaches the
    // flow as an InputStream through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
