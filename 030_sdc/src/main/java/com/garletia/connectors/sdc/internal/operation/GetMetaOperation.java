/*
 * Fetches the metadata of one data model object, named by the caller: its fields, data types and
 * indexes available for lookup. The operation method fills the single {dataModelName} placeholder
 * of the path on a RestRequestBuilder, adds the JSON accept header and logs the URI. It then
 * passes the request and the response timeout to the inherited doRequest, whose result reaches the
 * caller through the completion callback.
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
import com.garletia.connectors.sdc.internal.metadata.GetMetaOutputMetadataResolver;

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

/**
 * Keeps no per-instance state; the only fields are the static constants below.
 */
public class GetMetaOperation extends BaseRestOperation {

  /**
   * The {dataModelName} placeholder text matches the key passed to addUriParam in the operation
   * method; the two must change together.
   */
  private static final String OPERATION_PATH = "/profile/metadata/{dataModelName}";
  private static final Logger logger = LoggerFactory.getLogger(GetMetaOperation.class);
  /**
   * MULTIMAP is set on the builder for consistency with the other operations, although this method
   * adds no query parameters itself.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Profile - Get Metadata")
  @Summary("Returns the metadata for the data model object. Metadata includes the list of fields, data types and indexes available for lookup.")
  @MediaType("application/json")
  @OutputResolver(output = GetMetaOutputMetadataResolver.class)
  public void getMeta(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("dataModelName") @Summary("Data model object API name.") @Example("ssot__Individual__dlm") String dataModelNameUriParam,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // With dataModelName set to ssot__Individual__dlm, the template resolves to
    // /api/v1/profile/metadata/ssot__Individual__dlm, taken relative to the connection's base URI.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addUriParam("dataModelName", dataModelNameUriParam);

    // Debug trace of the URI once the path parameter is in place.
    logger.debug("Request URL: {}", builder.getUri());

    // doRequest sends the GET with the timeout from the Connector Overrides group and completes
    // the callback with the streamed body or an error.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
