/*
 * Sends a JSON query body as an HTTP POST to /api/v1/query on the connection's base URI. The
 * builder is given only the fixed JSON content-type and accept headers and the streamed body;
 * there are no URI parameters or extra headers. After logging the URL and payload at debug level,
 * it passes everything to the inherited doRequest. The response stream and HTTP attributes come
 * back through the CompletionCallback.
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
import com.garletia.connectors.sdc.internal.metadata.QueryInputMetadataResolver;
import com.garletia.connectors.sdc.internal.metadata.QueryOutputMetadataResolver;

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
public class QueryOperation extends BaseRestOperation {

  static private final String OPERATION_PATH = "/query";
  /**
   * Selects MULTIMAP encoding for the query parameters from the Request Parameters group on each
   * request built here.
   */
  static private final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT =
    RestRequestBuilder.QueryParamFormat.MULTIMAP;
  /**
   * Logger scoped to this class, used for the two debug lines before the request is sent.
   */
  private static final Logger logger = LoggerFactory.getLogger(QueryOperation.class);

  /**
   * Executes a query against the specified object and returns data that matches the specified criteria.
   * 
   * @param queryBody The SOQL query to execute
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Query")
  @Summary("Executes a query against the specified object and returns data that matches the specified criteria.")
  @MediaType("application/json")
  @OutputResolver(output = QueryOutputMetadataResolver.class)
  public void query(@Config RestConfiguration config, @Connection RestConnection connection,
                    @Content(
                        primary = true) @DisplayName("Body") @TypeResolver(QueryInputMetadataResolver.class) @Summary("The SOQL query to execute") @Example("{\"sql\": \"SELECT COUNT(*) FROM NTODemo_20210824_runner_profile_76AE5991__dll\"}") TypedValue<InputStream> queryBody,
                    @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                    StreamingHelper streamingHelper,
                    CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The literal path is complete, so nothing is substituted. The body stream is passed through
    // as the caller supplied it, and the overrides' streaming type decides how it is attached. The
    // body's summary says SOQL, while its example is a JSON object with an sql field, and that
    // JSON form is what the content-type header declares.
    RestRequestBuilder builder =
        new RestRequestBuilder(connection.getBaseUri(), "/api/v1/query", HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json").addHeader("accept", "application/json")
            .setBody(queryBody, overrides.getStreamingType());
    // Logged after the builder is fully configured so the URL matches what doRequest receives.
    logger.debug("Request url: {}", builder.getUri());
    // Placeholder logging means the payload's string form is only built when debug is enabled.
    logger.debug("Request payload: {}", queryBody);
    // The response timeout is read from the overrides in milliseconds. Success or failure is
    // reported through the callback, not thrown or returned here.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
