/*
 * Creates a bulk ingest job by POSTing a small JSON document to /api/v1/ingest/jobs under the
 * connection's base URI. createBulkJob first calls generateRequestPayload to turn the source name,
 * object name and operation into a JSON stream. It then configures a RestRequestBuilder with that
 * body, JSON headers and the caller's non-entity parameters, and hands the builder to the
 * inherited doRequest. The method returns nothing: the HTTP response reaches the flow through the
 * completion callback, so the steps run in the order build body, build request, send.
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
import com.garletia.connectors.sdc.api.metadata.CreateBulkJobOperationOperationUriParamEnum;
import com.garletia.connectors.sdc.internal.metadata.CreateBulkJobOutputMetadataResolver;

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
public class CreateBulkJobOperation extends BaseRestOperation {

  /**
   * Relative endpoint path; createBulkJob puts "/api/v1" in front of it, so the request goes to
   * <base URI>/api/v1/ingest/jobs.
   */
  private static final String OPERATION_PATH = "/ingest/jobs";
  /**
   * Query-parameter format given to each builder this operation creates; the close/abort operation
   * uses the same MULTIMAP setting.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  /**
   * Used only to log the built request URI at debug level.
   */
  private static final Logger logger = LoggerFactory.getLogger(CreateBulkJobOperation.class);

  /**
   * Creates a job representing a bulk operation that for sending data to Salesforce Data Cloud for asynchronous processing.
   *
   * @param config          Rest configuration
   * @param connection      Rest connection
   * @param sourceNameUriParam Name of Ingestion source API to work with
   * @param objectNameUriParam Name of object to work with
   * @param operationUriParam Operation to be executed
   * @param parameters Non entity parameters
   * @param overrides       Overrides configuration
   * @param streamingHelper requests response content stream helper
   * @param callback        operation response content completion callback
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Bulk - Create Job")
  @Summary("Creates a job representing a bulk operation that for sending data to Salesforce Data Cloud for asynchronous processing.")
  @MediaType("application/json")
  @OutputResolver(output = CreateBulkJobOutputMetadataResolver.class)
  public void createBulkJob(@Config RestConfiguration config,
                                   @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
                                   @DisplayName("Source API name") @Summary("Name of Ingestion source API to work with") @Example(value = "Data_Cloud") String sourceNameUriParam,
                                   @DisplayName("Object name") @Summary("Name of object to work with") @Example(value = "runner_profiles") String objectNameUriParam,
                                   @DisplayName("Operation") @Summary("Operation to be executed") @Example("upsert") CreateBulkJobOperationOperationUriParamEnum operationUriParam,
                                   @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                   @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                   StreamingHelper streamingHelper,
                                   CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // The body is built before the builder because setBody takes the finished stream; the
        // three user inputs travel only in this JSON, never in the URI.
        TypedValue<InputStream> requestPayload = generateRequestPayload(sourceNameUriParam,objectNameUriParam,operationUriParam);
        // Query parameters from the Request Parameters group enter here; the two headers declare
        // both the sent body and the expected reply as JSON, and the streaming type from the
        // overrides is passed along with the body.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.POST, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("content-type", "application/json")
        .addHeader("accept", "application/json")
        .setBody(requestPayload, overrides.getStreamingType());
        // Logs the URI the builder resolved; visible only when debug logging is enabled.
        logger.debug("Request URL: {}", builder.getUri());

    // The response timeout comes from the overrides in milliseconds; doRequest also receives the
    // streaming helper and the callback, so the response body and its HttpResponseAttributes are
    // delivered through callback rather than returned.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

    /**
     * Serializes the three inputs into one JSON object and wraps its text in a TypedValue stream.
     * Example: sourceName Data_Cloud and objectName runner_profiles give the keys sourceName and
     * object holding those strings, plus an operation key from the enum; JSONObject does not fix
     * the key order in the output.
     */
    private TypedValue<InputStream> generateRequestPayload(String sourceName, String objectName, CreateBulkJobOperationOperationUriParamEnum operation) {
    // Create a JSON object
    JSONObject jsonObject = new JSONObject();
    // org.json's put removes a key when the value is null, so a null source name, object name or
    // operation leaves that key out of the body instead of sending a JSON null.
    jsonObject.put("sourceName", sourceName);
    jsonObject.put("object", objectName);
    jsonObject.put("operation", operation);
    // Convert JSON object to string
    String payloadString = jsonObject.toString();
    // getBytes() with no charset encodes with the JVM's default charset, and the whole body is
    // held in memory.
    InputStream payloadInputStream = new ByteArrayInputStream(payloadString.getBytes());
    // TypedValue.of is given no explicit media type here; the content-type header set on the
    // builder is what labels this body as JSON.
    TypedValue<InputStream> requestPayload = TypedValue.of(payloadInputStream);

    return requestPayload;
    }

}
