/*
 * Gets metadata for one calculated insight by name with a GET to
 * "/api/v1/insight/metadata/{ci_name}". The name goes into the path, the request asks for JSON,
 * and the reply streams to the callback as an InputStream. As in the other operations, the builder
 * is set up with the query format and accept header, its URI is logged, and the inherited
 * doRequest sends it with the per-call response timeout.
 * GetCalculatedInsightMetadataOutputMetadataResolver gives the output type at design time.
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
import com.garletia.connectors.sdc.internal.metadata.GetCalculatedInsightMetadataOutputMetadataResolver;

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

public class GetCalculatedInsightMetadataOperation extends BaseRestOperation {

  /**
   * The placeholder uses an underscore, "{ci_name}", and the addUriParam key below must match it
   * exactly.
   */
  private final static String OPERATION_PATH = "/insight/metadata/{ci_name}";
  /**
   * Same MULTIMAP layout as the other operations; no query values are added here, so it affects
   * only values from Request Parameters.
   */
  private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  private final static Logger logger = LoggerFactory.getLogger(GetCalculatedInsightMetadataOperation.class);
    
  /**
   * The display name "ci_name" on the parameter below matches the placeholder; the output resolver
   * and JSON media type describe the callback payload.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Insights - Get Metadata")
  @Summary("The metadata includes the dimension and measure that are part of the calculated insight.")
  @MediaType(value = "application/json")
  @OutputResolver(output = GetCalculatedInsightMetadataOutputMetadataResolver.class)
  public void getCalculatedInsightMetadata(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("ci_name") @Summary("The calculated insight name") @Example("Product_and_Customer_Every_5m__cio") String ciNameUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // With the name "Product_and_Customer_Every_5m__cio", the path resolves to
    // "/api/v1/insight/metadata/Product_and_Customer_Every_5m__cio" under the connection's base
    // URI; the accept header asks for JSON.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("accept", "application/json")
      .addUriParam("ci_name", ciNameUriParam);

    // Logged after the insight name is put in, so the output shows the resolved path.
    logger.debug("Request URL: {}", builder.getUri());
    // The timeout is taken from the overrides on each call, and the JSON reply is delivered
    // through the callback as an InputStream.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
