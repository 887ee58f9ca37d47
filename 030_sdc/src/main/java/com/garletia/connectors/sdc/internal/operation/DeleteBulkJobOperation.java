/*
 * Sends an HTTP DELETE for one bulk ingest job, named by the caller's job ID, and reports the
 * outcome only through the completion callback. The path is the "/api/v1" prefix joined to
 * OPERATION_PATH, with the ID put into its placeholder. The builder then goes to the inherited
 * doVoidRequest together with the response timeout for this call. Unlike the other operations
 * here, it sends no accept header, declares text/plain and uses a String callback.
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

import org.mule.runtime.extension.api.annotation.error.Throws;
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

public class DeleteBulkJobOperation extends BaseRestOperation {

  /**
   * Relative path template; "{id}" is filled by the addUriParam call below, so the key there and
   * the name in braces here must stay spelled alike.
   */
  private final static String OPERATION_PATH = "/ingest/jobs/{id}";
  /**
   * Set on the builder before any parameter is added; the same MULTIMAP value is used by each
   * operation in this group, so their query strings are laid out alike.
   */
  private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  private final static Logger logger = LoggerFactory.getLogger(DeleteBulkJobOperation.class);
    
  /**
   * Failures are described to the runtime through RequestErrorTypeProvider; the method is void and
   * delivers its result only via the callback.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Bulk - Delete Job")
  @Summary("Deletes the job for the specified Job ID.")
  @MediaType(value = "text/plain")
  public void deleteBulkJob(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Job ID") @Summary("The Job ID returned in the response body from the Create Job request") @Example("ba26b73c-58b6-4b7b-bc66-63d1fe8e222a") String idUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<String, HttpResponseAttributes> callback) {

    // For an ID "ba26b73c-58b6-4b7b-bc66-63d1fe8e222a" the template "/api/v1/ingest/jobs/{id}"
    // resolves to "/api/v1/ingest/jobs/ba26b73c-58b6-4b7b-bc66-63d1fe8e222a" under the
    // connection's base URI; each chained call returns the same builder.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.DELETE, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addUriParam("id", idUriParam);

    // Read after the ID is added, so the logged URI shows the resolved path; SLF4J formats the
    // message only when debug is enabled.
    logger.debug("Request URL: {}", builder.getUri());
    // Unlike doRequest in the sibling operations, doVoidRequest is not given config; the timeout
    // comes from Connector Overrides on each call, so it can differ between invocations.
    doVoidRequest(connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
