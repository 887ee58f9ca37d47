/*
 * Deletes records of one object from an Ingestion API source with an HTTP DELETE. The path names
 * the source and the object, and the query string carries the record IDs. Null entries are dropped
 * from the ID list before it is attached, the resolved URI is logged at debug level, and the
 * request goes through the inherited doRequest with configuration, connection, timeout, streaming
 * helper and callback. The JSON reply reaches the flow as an InputStream, with its shape declared
 * by DeleteObjectsOutputMetadataResolver.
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
import com.garletia.connectors.sdc.internal.metadata.DeleteObjectsOutputMetadataResolver;

import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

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

public class DeleteObjectsOperation extends BaseRestOperation {

  /**
   * Two placeholders, "{source-name}" and "{object-name}", each filled by an addUriParam call with
   * the same hyphenated key; changing a name on one side only would leave the two out of step.
   */
  private final static String OPERATION_PATH = "/ingest/sources/{source-name}/{object-name}";
  /**
   * Governs how the multi-valued "ids" parameter added below is written into the query string.
   */
  private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  private final static Logger logger = LoggerFactory.getLogger(DeleteObjectsOperation.class);
    
  /**
   * The output resolver gives design-time metadata for the JSON body, which matches the media type
   * and the accept header sent below.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Streaming - Delete Objects")
  @Summary("Deletes one or more records from Salesforce Data Cloud.")
  @MediaType(value = "application/json")
  @OutputResolver(output = DeleteObjectsOutputMetadataResolver.class)
  public void deleteObjects(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Source API name") @Summary("Name of Ingestion API source to work with") @Example("Data_Cloud") String sourceNameUriParam,
    @DisplayName("Object name") @Summary("Name of object to work with") @Example("runner_profiles") String objectNameUriParam,
    @DisplayName("IDs") @Summary("A comma separated list of IDs to be deleted") @Example("1001,1002,1003,1009")List<String> idsQueryParams,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // With source "Data_Cloud" and object "runner_profiles", the path becomes
    // "/api/v1/ingest/sources/Data_Cloud/runner_profiles". The IDs list is streamed, so a null
    // list throws NullPointerException here. A list ["1001", null, "1003"] is attached as ["1001",
    // "1003"] under the one key "ids".
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.DELETE, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("accept", "application/json")
      .addUriParam("source-name", sourceNameUriParam)
      .addUriParam("object-name", objectNameUriParam)
      .addQueryParams("ids", idsQueryParams.stream().filter(Objects::nonNull).collect(Collectors.toList()));

    // Logged after the path values and IDs are added, so the output shows the final URI including
    // the query string that the builder produces.
    logger.debug("Request URL: {}", builder.getUri());
    // The body comes back as an InputStream through the callback; config is passed here, unlike
    // the void delete-job call.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
