/*
 * Looks up one record of a data model object by an indexed value and returns it together with a
 * named calculated insight computed for it. The operation method fills three path placeholders
 * (data model name, record id and insight name) from required inputs. It turns the optional search
 * key, projection, filter, paging, ordering and time-granularity inputs into query parameters on a
 * RestRequestBuilder. The finished builder, the configuration, the connection and the response
 * timeout are passed to the inherited doRequest, and the outcome comes back through the completion
 * callback. The class keeps no mutable state between calls.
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
import com.garletia.connectors.sdc.api.metadata.GetComputedViewForProfileOperationTimeGranularityQueryParamEnum;
import com.garletia.connectors.sdc.internal.metadata.GetComputedViewForProfileOutputMetadataResolver;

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
 * Its static constants fix the path template, the logger and the query format for all invocations.
 */
public class GetComputedViewForProfileOperation extends BaseRestOperation {

  /**
   * Has three placeholders, each filled by an addUriParam call with exactly the same name
   * (dataModelName, id, ci_name); a name changed in only one place would leave that placeholder
   * unmatched.
   */
  private static final String OPERATION_PATH = "/profile/{dataModelName}/{id}/calculated-insights/{ci_name}";
  private static final Logger logger = LoggerFactory.getLogger(GetComputedViewForProfileOperation.class);
  /**
   * MULTIMAP is the format applied to the query parameters added in the operation method.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Profile - Search Records With Insight")
  @Summary("Returns data model objects and a computed view based on indexes and search filters.")
  @MediaType("application/json")
  @OutputResolver(output = GetComputedViewForProfileOutputMetadataResolver.class)
  public void getComputedViewForProfile(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("dataModelName") @Summary("Data model object API name.") @Example("ssot__Individual__dlm") String dataModelNameUriParam,
      @DisplayName("id") @Summary("The value of an indexed column.") @Example("003726a3-061d-33e7-a5a5-96ecae866a61") String idUriParam,
      @DisplayName("ci_name") @Summary("The calculated insight name.") @Example("IndividualChildrenCount__cio") String ciNameUriParam,
      @Optional @DisplayName("searchKey") @Summary("Index name if object's ID is different from primary key.") @Example("ssot__FirstName__c") String searchKeyQueryParam,
      @Optional @DisplayName("dimensions") @Summary("Comma separated name of the dimensions to be part of result from the computed view. By default includes all the dimensions.") @Example("ssot__Id__c") String dimensionsQueryParam,
      @Optional @DisplayName("measures") @Summary("Comma separated name of the measures to be part of result from the computed view. By default includes all the measures.") @Example("TotalSales__c") String measuresQueryParam,
      @Optional @DisplayName("limit") @Summary("The numbers of items to return.") @Example("10") Integer limitQueryParam,
      @Optional @DisplayName("filters") @Summary("Filters are applied only on the parent object.") @Example("[ssot__FirstName__c=Angel]") String filtersQueryParam,
      @Optional @DisplayName("offset") @Summary("Number of rows to skip before starting to return.") @Example("100") Integer offsetQueryParam,
      @Optional @DisplayName("orderby") @Summary("Comma separated values to sort the result-set in ascending or descending order.") @Example("ssot__GenderId__c ASC,ssot__Occupation__c DESC") String orderbyQueryParam,
      @Optional @DisplayName("timeGranularity") @Summary("User specified granularity if ci has one or more time dimensions available.") @Example("HOUR (DAY,MONTH,QUARTER,YEAR)") GetComputedViewForProfileOperationTimeGranularityQueryParamEnum timeGranularityQueryParam,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Worked example: dataModelName ssot__Individual__dlm, id 003726a3-061d-33e7-a5a5-96ecae866a61
    // and ci_name IndividualChildrenCount__cio turn the template into
    // /api/v1/profile/ssot__Individual__dlm/003726a3-061d-33e7-a5a5-96ecae866a61/calculated-insights/IndividualChildrenCount__cio.
    // searchKey is needed only when the id value belongs to an index other than the primary key.
    // The timeGranularity null check avoids calling getValue() on an unset enum, which would
    // throw.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1" + OPERATION_PATH, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addUriParam("dataModelName", dataModelNameUriParam)
        .addUriParam("id", idUriParam)
        .addUriParam("ci_name", ciNameUriParam)
        .addQueryParam("searchKey", searchKeyQueryParam)
        .addQueryParam("dimensions", dimensionsQueryParam)
        .addQueryParam("measures", measuresQueryParam)
        .addQueryParam("limit", limitQueryParam != null ? limitQueryParam : null)
        .addQueryParam("filters", filtersQueryParam)
        .addQueryParam("offset", offsetQueryParam != null ? offsetQueryParam : null)
        .addQueryParam("orderby", orderbyQueryParam)
        .addQueryParam("timeGranularity", timeGranularityQueryParam != null ? timeGranularityQueryParam.getValue() : null);

    // Debug-level trace of the URI after all path and query parameters have been set on the
    // builder.
    logger.debug("Request URL: {}", builder.getUri());

    // The response timeout comes from the Connector Overrides group; doRequest does the actual
    // call and completes the callback with the body stream or an error.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
