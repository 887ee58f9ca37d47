/*
 * Fetches metadata for every calculated insight with a GET to "/api/v1/insight/metadata" and
 * streams the JSON reply to the callback as an InputStream. The builder gets the connection's base
 * URI, the versioned path, the shared request parameters, the query format and an accept header;
 * its URI is logged and then passed to the inherited doRequest with the per-call timeout.
 * GetAllCalculatedInsightMetadataOutputMetadataResolver supplies the output type at design time.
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
import com.garletia.connectors.sdc.internal.metadata.GetAllCalculatedInsightMetadataOutputMetadataResolver;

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

public class GetAllCalculatedInsightMetadataOperation extends BaseRestOperation {

  /**
   * Shares its prefix with the single-insight path "/insight/metadata/{ci_name}" but has no
   * placeholder, so it addresses the whole collection.
   */
  private final static String OPERATION_PATH = "/insight/metadata";
  /**
   * The same MULTIMAP layout as the other operations, so any query values from Request Parameters
   * are written alike.
   */
  private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  private final static Logger logger = LoggerFactory.getLogger(GetAllCalculatedInsightMetadataOperation.class);
    
  /**
   * Errors map through RequestErrorTypeProvider; the output resolver and the application/json
   * media type together describe what the callback receives.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Insights - List Metadata")
  @Summary("The metadata of all calculated insights including the dimension and measure that are part of the calculated insight.")
  @MediaType(value = "application/json")
  @OutputResolver(output = GetAllCalculatedInsightMetadataOutputMetadataResolver.class)
  public void getAllCalculatedInsightMetadata(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Built as "/api/v1" + "/insight/metadata"; no path or query value is added, so the request
    // depends only on the base URI and the Request Parameters group.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("accept", "application/json");

    // Logged before sending, so the URI shows even if the request then fails.
    logger.debug("Request URL: {}", builder.getUri());
    // doRequest takes config, connection, builder, timeout and streaming helper, and the result
    // arrives through the callback instead of a return value.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
