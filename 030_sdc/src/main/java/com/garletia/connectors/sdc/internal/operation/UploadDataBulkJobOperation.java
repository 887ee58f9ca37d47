/*
 * Uploads CSV data for an existing bulk ingestion job with an HTTP PUT to
 * /api/v1/ingest/jobs/{id}/batches on the connection's base URI. The job id fills the single path
 * placeholder. The body is declared as text/csv, while the response is requested as JSON. Once the
 * URL and payload are logged at debug level, the inherited doRequest sends the request. The
 * response stream and HTTP attributes then reach the flow through the CompletionCallback.
 */
package com.garletia.connectors.sdc.internal.operation;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.sdc.internal.metadata.UploadDataBulkJobInputMetadataResolver;
import com.garletia.connectors.sdc.internal.metadata.UploadDataBulkJobOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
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

/**
 * This class is a container for operations, every public method in this class will be taken as an extension operation.
 */
public class UploadDataBulkJobOperation extends BaseRestOperation {

  static private final String OPERATION_PATH = "/ingest/jobs/{id}/batches";
  /**
   * MULTIMAP encoding is used for the query parameters from the Request Parameters group.
   */
  static private final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT =
    RestRequestBuilder.QueryParamFormat.MULTIMAP;
  /**
   * Class-scoped logger, used only for the debug lines written just before the upload.
   */
  private static final Logger logger = LoggerFactory.getLogger(UploadDataBulkJobOperation.class);

  /**
   * Uploads data for a job using CSV data you provide.
   * 
   * @param idUriParam The Job ID returned in the response body from the Create Job request
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Bulk - Upload Job Data")
  @Summary("Uploads data for a job using CSV data you provide.")
  @MediaType("application/json")
  @OutputResolver(output = UploadDataBulkJobOutputMetadataResolver.class)
  public void uploadDataBulkJob(@Config RestConfiguration config, @Connection RestConnection connection,
                                @DisplayName("id") @Summary("The Job ID returned in the response body from the Create Job request") @Example("ba26b73c-58b6-4b7b-bc66-63d1fe8e222a") String idUriParam,
                                @Content(
                                    primary = true) @DisplayName("Body") @Example("A CSV file with header") @TypeResolver(UploadDataBulkJobInputMetadataResolver.class) TypedValue<InputStream> uploadDataBulkJobBody,
                                @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                StreamingHelper streamingHelper,
                                CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // PUT is used here, where the query and insert operations use POST. The content-type is
    // text/csv because the body is the CSV file, header row included, and accept stays
    // application/json for the response. The key "id" must match the {id} placeholder in the path
    // literal for the job id to be placed there. The body is attached last, using the overrides'
    // streaming type.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1/ingest/jobs/{id}/batches",
                                                        HttpConstants.Method.PUT, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("content-type", "text/csv")
        .addHeader("accept", "application/json")
        .addUriParam("id", idUriParam).setBody(uploadDataBulkJobBody, overrides.getStreamingType());
    // String concatenation builds this message before SLF4J checks the level, unlike the {}
    // placeholder form used by the other operations.
    logger.debug("Request url: " + builder.getUri());
    // Concatenation also calls the body's toString on every invocation, even when debug output is
    // discarded.
    logger.debug("Request payload: " + uploadDataBulkJobBody);
    // The timeout in milliseconds comes from the overrides. The upload's result, a JSON response
    // stream with its HTTP attributes, is delivered asynchronously to the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
