/*
 * Sends a JSON body as an HTTP POST to an ingestion endpoint for one source and one object, under
 * the connection's base URI. The single operation fills a RestRequestBuilder with fixed JSON
 * headers, the two URI template values and the streamed body, then logs the URI and payload at
 * debug level. It then hands the builder to the inherited doRequest together with the
 * configuration, connection, response timeout, streaming helper and callback. The method is void
 * and takes a CompletionCallback, so the response stream and its HTTP attributes reach the flow
 * through that callback, not through a return value.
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
import com.garletia.connectors.sdc.internal.metadata.InsertObjectsInputMetadataResolver;
import com.garletia.connectors.sdc.internal.metadata.InsertObjectsOutputMetadataResolver;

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
public class InsertObjectsOperation extends BaseRestOperation {

  static private final String OPERATION_PATH = "/ingest/sources/{source-name}/{object-name}";

  /**
   * Tells the builder how to encode the query parameters from the Request Parameters group;
   * MULTIMAP is set on every request this class builds.
   */
  static private final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT =
    RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Class-scoped SLF4J logger, used only for the two debug lines written before each request is
   * sent.
   */
  private static final Logger logger = LoggerFactory.getLogger(InsertObjectsOperation.class);

  /**
   * Creates new records or updates existing records in Salesforce Data Cloud.
   * 
   * @param sourceNameUriParam Name of Ingestion API source to work with
   * @param objectNameUriParam Name of object to work with
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Streaming - Insert Objects")
  @Summary("Creates new records or updates existing records in Salesforce Data Cloud.")
  @MediaType("application/json")
  @OutputResolver(output = InsertObjectsOutputMetadataResolver.class)
  public void insertObjects(@Config RestConfiguration config, @Connection RestConnection connection,
                            @DisplayName("Source API name") @Summary("Name of Ingestion API source to work with") @Example("Data_Cloud") String sourceNameUriParam,
                            @DisplayName("Object name") @Summary("Name of object to work with") @Example("runner_profiles") String objectNameUriParam,
                            @Content(
                                primary = true) @DisplayName("Body") @TypeResolver(InsertObjectsInputMetadataResolver.class) TypedValue<InputStream> insertObjectsBody,
                            @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                            @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                            StreamingHelper streamingHelper,
                            CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The keys passed to addUriParam must match the placeholders in the path literal, source-name
    // and object-name, character for character. With the @Example values the path would read
    // /api/v1/ingest/sources/Data_Cloud/runner_profiles after the base URI. Both headers are fixed
    // to JSON whatever the body holds. The Connector Overrides group supplies the streaming type
    // used when the body is attached, and it is attached last.
    RestRequestBuilder builder =
        new RestRequestBuilder(connection.getBaseUri(), "/api/v1/ingest/sources/{source-name}/{object-name}",
                               HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json").addHeader("accept", "application/json")
            .addUriParam("source-name", sourceNameUriParam).addUriParam("object-name", objectNameUriParam)
            .setBody(insertObjectsBody, overrides.getStreamingType());
    // Runs only after every addUriParam call, so the logged URI comes from the builder's final
    // state.
    logger.debug("Request URL: {}", builder.getUri());
    // The {} placeholder form lets SLF4J skip formatting the body argument when debug logging is
    // off.
    logger.debug("Request Payload: {}", insertObjectsBody);
    // The response timeout comes from the overrides in milliseconds. The outcome goes to the
    // callback, so nothing should run after this call on the assumption that the request has
    // finished.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
