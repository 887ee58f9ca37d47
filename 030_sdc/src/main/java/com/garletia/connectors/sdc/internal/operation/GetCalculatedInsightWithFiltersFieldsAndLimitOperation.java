/*
 * Sends a GET request for one named calculated insight, optionally narrowed by dimensions,
 * measures, filters, ordering, paging and time granularity. The operation method turns its inputs
 * into a RestRequestBuilder: the class constants supply the path template and the query-parameter
 * format, the insight name fills the path, and each optional input becomes a query parameter. The
 * built request then goes, with the configuration, the connection and the response timeout, to the
 * inherited doRequest. doRequest delivers the result through the completion callback rather than
 * through a return value.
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
import com.garletia.connectors.sdc.api.metadata.GetCalculatedInsightWithFiltersFieldsAndLimitOperationTimeGranularityQueryParamEnum;
import com.garletia.connectors.sdc.internal.metadata.GetCalculatedInsightWithFiltersFieldsAndLimitOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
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
 * Holds no per-instance state: its only fields are the three static constants, and every
 * invocation shares them.
 */
public class GetCalculatedInsightWithFiltersFieldsAndLimitOperation extends BaseRestOperation {

  /**
   * Path template that the operation method places after the "/api/v1" prefix; the {ci_name}
   * placeholder has the same text as the key later given to addUriParam, so keep the two in step.
   */
  private static final String OPERATION_PATH = "/insight/calculated-insights/{ci_name}";
  private static final Logger logger = LoggerFactory.getLogger(GetCalculatedInsightWithFiltersFieldsAndLimitOperation.class);
  /**
   * Query-parameter format set on every builder this class creates; the sibling profile and
   * metadata operations set the same MULTIMAP value.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Insights - Get Insights")
  @Summary("Use this API to query the calculated insights. Users can slice, dice, and filter by selecting different dimensions, measures and filters.")
  @MediaType("application/json")
  @OutputResolver(output = GetCalculatedInsightWithFiltersFieldsAndLimitOutputMetadataResolver.class)
  public void getCalculatedInsightWithFiltersFieldsAndLimit(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("ci_name") @Summary("The calculated insight name.") @Example("Product_and_Customer_Every_5m__cio") String ciNameUriParam,
      @Optional @DisplayName("dimensions") @Summary("Comma separated list of dimensions to be projected. By default, this parameter includes all of the available dimensions.") @Example("GenderId__c") String dimensionsQueryParam,
      @Optional @DisplayName("measures") @Summary("Comma separated list of measures to be projected. By default, this parameter includes all of the available measures.") @Example("TotalSales__c") String measuresQueryParam,
      @Optional @DisplayName("limit") @Summary("The number of items to return. By default, the maximum number, 4999 items are returned.") @Example("1000") Integer limitQueryParam,
      @Optional @DisplayName("offset") @Summary("Number of rows to skip before starting to return.") @Example("100") Integer offsetQueryParam,
      @Optional @DisplayName("filters") @Summary("This parameter is added to a select query to select results of only a specific type.") @Example("[GenderId__c=Male,FirstName__c=Angel]") String filtersQueryParam,
      @Optional @DisplayName("orderby") @Summary("Comma seperated values to sort the result-set in ascending or descending order.") @Example("GenderId__c ASC,Occupation__c DESC") String orderbyQueryParam,
      @Optional @DisplayName("timeGranularity") @Summary("User specified granularity if ci has one or more time dimensions available.") @Example("HOUR (DAY,MONTH,QUARTER,YEAR)") GetCalculatedInsightWithFiltersFieldsAndLimitOperationTimeGranularityQueryParamEnum timeGranularityQueryParam,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // With ci_name set to Product_and_Customer_Every_5m__cio, the template becomes
    // /api/v1/insight/calculated-insights/Product_and_Customer_Every_5m__cio, taken relative to
    // the connection's base URI, and the accept header asks for the JSON declared by @MediaType.
    // limit and offset pass through as Integer values, or null when unset. timeGranularity needs
    // its null check because calling getValue() on an unset enum would throw a
    // NullPointerException.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addUriParam("ci_name", ciNameUriParam)
        .addQueryParam("dimensions", dimensionsQueryParam)
        .addQueryParam("measures", measuresQueryParam)
        .addQueryParam("limit", limitQueryParam != null ? limitQueryParam : null)
        .addQueryParam("offset", offsetQueryParam != null ? offsetQueryParam : null)
        .addQueryParam("filters", filtersQueryParam)
        .addQueryParam("orderby", orderbyQueryParam)
        .addQueryParam("timeGranularity", timeGranularityQueryParam != null ? timeGranularityQueryParam.getValue() : null);

    // Logs the request URI at debug level once every URI and query parameter has been added to the
    // builder.
    logger.debug("Request URL: {}", builder.getUri());

    // Passes the response timeout from the Connector Overrides group, along with the streaming
    // helper and the callback, so doRequest can return the body as a stream; any result or error
    // reaches the caller through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
