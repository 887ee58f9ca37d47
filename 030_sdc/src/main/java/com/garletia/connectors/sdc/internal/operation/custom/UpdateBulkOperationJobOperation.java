/*
 * Closes or aborts an existing bulk ingest job by sending a PATCH to /api/v1/ingest/jobs/{id} with
 * a body that holds only the requested state. updateBulkOperationJob calls toBody to serialize the
 * state enum into JSON. It then fills the {id} placeholder with the job ID, adds JSON headers and
 * the caller's query parameters, and passes the request to the inherited doRequest. The job ID is
 * the one returned when the job was created, and the outcome arrives through the completion
 * callback rather than as a return value.
 */
package com.garletia.connectors.sdc.internal.operation.custom;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.sdc.api.metadata.UpdateBulkOperationJobOperationStateUriParamEnum;
import com.garletia.connectors.sdc.internal.metadata.UpdateBulkOperationJobOutputMetadataResolver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.mule.runtime.api.metadata.TypedValue;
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

/**
 * Operation that builds a JSON request body from its input parameters.
 */
public class UpdateBulkOperationJobOperation extends BaseRestOperation {

  /**
   * {id} is a placeholder; the builder chain registers the job ID under the same name "id", so the
   * two names must stay in step.
   */
  private static final String OPERATION_PATH = "/ingest/jobs/{id}";

  /**
   * Same MULTIMAP query-parameter format as the create-job operation.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  private static final Logger logger = LoggerFactory.getLogger(UpdateBulkOperationJobOperation.class);

  /**
   * Closes or aborts a job given its ID.
   *
   * @param config          Rest configuration
   * @param connection      Rest connection
   * @param idUriParam Job ID
   * @param state new state for the job
   * @param parameters Non entity parameters
   * @param overrides       Overrides configuration
   * @param streamingHelper requests response content stream helper
   * @param callback        operation response content completion callback
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Bulk - Close / Abort Job")
  @Summary("Closes or aborts a job given its ID.")
  @MediaType("application/json")
  @OutputResolver(output = UpdateBulkOperationJobOutputMetadataResolver.class)
  public void updateBulkOperationJob(@Config RestConfiguration config,
                                   @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
                                   @DisplayName("Job ID") @Summary("The Job ID returned in the response body from the Create Job request") @Example(value = "ba26b73c-58b6-4b7b-bc66-63d1fe8e222a") String idUriParam,
                                   @DisplayName("State") @Summary("The new state for the job") @Example("UploadComplete") UpdateBulkOperationJobOperationStateUriParamEnum state,
                                   @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                   @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                   StreamingHelper streamingHelper,
                                   CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // Only the state goes in the body; the job ID is carried in the URI path instead.
        TypedValue<InputStream> updateBulkOperationJobBody = toBody(state);
        // PATCH changes the existing job named by the path; "/api/v1" is joined to OPERATION_PATH
        // as in the create operation, giving <base URI>/api/v1/ingest/jobs/{id} before the ID is
        // put in.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.PATCH, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("content-type", "application/json")
        .addHeader("accept", "application/json")
        .addUriParam("id", idUriParam)
        .setBody(updateBulkOperationJobBody, overrides.getStreamingType());
    // Logs the URI at debug level once every builder setting, the job ID included, has been
    // applied.
    logger.debug("Request url: {}", builder.getUri());
    // The timeout comes from the overrides in milliseconds; the response body and
    // HttpResponseAttributes reach the flow through callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

    /**
     * Package-private helper that needs no builder; each call creates a new in-memory stream
     * holding the serialized state.
     */
    TypedValue<InputStream> toBody (UpdateBulkOperationJobOperationStateUriParamEnum state) {
      JSONObject content = new JSONObject();
      // The body is a single-key object, state, holding the enum as org.json writes it; because
      // put removes the key for a null value, a null state would yield an empty object.
      content.put("state",state);
        // getBytes() uses the JVM default charset; the content-type header set on the builder
        // labels this stream as JSON.
        TypedValue<InputStream> updateBulkOperationJobBody = TypedValue.of(new ByteArrayInputStream(content.toString().getBytes()));
        return updateBulkOperationJobBody;
    }

}
