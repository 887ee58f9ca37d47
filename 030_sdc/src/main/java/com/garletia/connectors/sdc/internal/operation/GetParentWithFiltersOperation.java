/*
 * Searches the records of one data model object by filter expressions, without a record id in the
 * path. The object name fills /api/v1/profile/{dataModelName}. The required filters string and the
 * optional fields, limit, orderby and offset arguments become query parameters. A GET with a JSON
 * accept header goes through the inherited doRequest, using the response timeout from the
 * overrides group. The result stream and HTTP attributes reach the flow only through the
 * completion callback.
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
import com.garletia.connectors.sdc.internal.metadata.GetParentWithFiltersOutputMetadataResolver;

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

public class GetParentWithFiltersOperation extends BaseRestOperation {

    private static final String OPERATION_PATH = "/profile/{dataModelName}";
    /**
     * MULTIMAP layout for the query parameters this operation adds, set on the builder first.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
    private static final Logger logger = LoggerFactory.getLogger(GetParentWithFiltersOperation.class);

    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Profile - Search Records")
    @Summary("Returns data model objects based on search filters. Use this API call to retrieve the object records after applying the selected filter(s).")
    @MediaType(value = "application/json")
    @OutputResolver(output = GetParentWithFiltersOutputMetadataResolver.class)
    public void getParentWithFilters(
            @Config RestConfiguration config,
            @Connection RestConnection connection,

                                             @DisplayName("dataModelName") @Summary("Data model object API name.") @Example("ssot__Individual__dlm") String dataModelNameUriParam, @DisplayName("filters") @Summary("A set of comma-separated equality expressions, within square brackets.") @Example("[FirstName__c=DON]") String filtersQueryParam, @Optional @DisplayName("fields") @Summary("Distinct comma-separated name of fields that you want to include in the result. Not specifying this parameter will return an arbitrary set of fields.") @Example("ssot__Id__c,ssot__FirstName__c,ssot__GenderId__c,ssot__Occupation__c") String fieldsQueryParam, @Optional @DisplayName("limit") @Summary("The numbers of records to be returned.") @Example("10") Integer limitQueryParam, @Optional @DisplayName("orderby") @Summary("Comma separated values to sort the result-set in ascending or descending order. This field is available in API version 52.0 and later.") @Example("ssot__GenderId__c ASC,ssot__Occupation__c DESC") String orderbyQueryParam, @Optional @DisplayName("offset") @Summary("Number of rows to skip before starting to return. This field is available in API version 52.0 and later.") @Example("100") Integer offsetQueryParam,
                                              @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
            @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // The single placeholder {dataModelName} is bound by the addUriParam call with the same
        // name, so the two must change together. Query parameters are added in the order filters,
        // fields, limit, orderby, offset. The Integer arguments are passed as is when set and as
        // null when absent.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1/profile/{dataModelName}", HttpConstants.Method.GET, parameters)
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
                .addHeader("accept", "application/json")

                .addUriParam("dataModelName", dataModelNameUriParam)

                .addQueryParam("filters", filtersQueryParam)

                .addQueryParam("fields", fieldsQueryParam)

                .addQueryParam("limit", (limitQueryParam!=null)? limitQueryParam : null)

                .addQueryParam("orderby", orderbyQueryParam)

                .addQueryParam("offset", (offsetQueryParam!=null)? offsetQueryParam : null);

        // Because Java evaluates the argument first, getUri() runs on every call, even when debug
        // output is disabled.
        logger.debug("Request URL: {}", builder.getUri());
        // Sends the finished request last, with the overrides timeout in milliseconds; the
        // response or error reaches the flow through callback.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
