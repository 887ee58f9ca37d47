/*
 * Sends a JSON query body as an HTTP POST to /api/v2/query on the connection's base URI. An extra
 * enable-arrow-stream header carries the value of an optional enum parameter whose declared
 * default is FALSE. The builder gets fixed JSON headers, the flag header and the streamed body,
 * and the URI and payload are logged at debug level. The inherited doRequest then performs the
 * call and delivers the response stream and HTTP attributes through the CompletionCallback, not as
 * a return value. The content-type and accept headers stay application/json for every flag value;
 * only the enable-arrow-stream header changes.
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
import com.garletia.connectors.sdc.api.metadata.QueryAnsiSqlV2OperationEnableArrowStreamHeaderEnum;
import com.garletia.connectors.sdc.internal.metadata.QueryAnsiSqlV2InputMetadataResolver;
import com.garletia.connectors.sdc.internal.metadata.QueryAnsiSqlV2OutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a container for operations, every public method in this class will be taken as an extension operation.
 */
public class QueryAnsiSqlV2Operation extends BaseRestOperation {

  static private final String OPERATION_PATH = "/query";
  /**
   * Logger scoped to this class; it writes only the request URL and payload at debug level.
   */
  private static final Logger logger = LoggerFactory.getLogger(QueryAnsiSqlV2Operation.class);

  /**
   * Query parameters from the Request Parameters group are encoded with MULTIMAP for this
   * operation.
   */
  static private final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT =
    RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Executes a query against the specified object and returns data that matches the specified criteria.
   * 
   * @param enableArrowStreamHeader true or false value to get the response data in arrow stream or json. A true value will
   *                                return the data in arrow stream format.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Query v2")
  @Summary("Executes a query against the specified object and returns data that matches the specified criteria.")
  @MediaType("application/json")
  @OutputResolver(output = QueryAnsiSqlV2OutputMetadataResolver.class)
  public void queryAnsiSqlV2(@Config RestConfiguration config, @Connection RestConnection connection,
                             @Optional(
                                 defaultValue = "FALSE") @DisplayName("Enable arrow stream") @Summary("true or false value to get the response data in arrow stream or json. A true value will return the data in arrow stream format.") QueryAnsiSqlV2OperationEnableArrowStreamHeaderEnum enableArrowStreamHeader,
                             @Content(
                                 primary = true) @DisplayName("Body") @TypeResolver(QueryAnsiSqlV2InputMetadataResolver.class) TypedValue<InputStream> queryAnsiSqlV2Body,
                             @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                             @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                             StreamingHelper streamingHelper,
                             CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The path has no placeholders, so no addUriParam calls are needed. The ternary keeps a null
    // enum from throwing in getValue; in that case null is handed to addHeader as the header
    // value. When the parameter is left unset, its FALSE default supplies the value instead. The
    // overrides' streaming type controls how the body is attached.
    RestRequestBuilder builder =
        new RestRequestBuilder(connection.getBaseUri(), "/api/v2/query", HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json").addHeader("accept", "application/json")
            .addHeader("enable-arrow-stream", enableArrowStreamHeader != null ? enableArrowStreamHeader.getValue() : null)
            .setBody(queryAnsiSqlV2Body, overrides.getStreamingType());
    // Logged once the builder is complete, so the URL shows the final base URI and path.
    logger.debug("Request url: {}", builder.getUri());
    // The {} placeholder form leaves the body's string form unbuilt unless debug is enabled.
    logger.debug("Request payload: {}", queryAnsiSqlV2Body);
    // The timeout in milliseconds and the streaming helper come from the caller. The result
    // arrives asynchronously through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
