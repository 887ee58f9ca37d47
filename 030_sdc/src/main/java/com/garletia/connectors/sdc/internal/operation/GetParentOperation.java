/*
 * Looks up profile records of one data model object by a key value. The object name and the key
 * value fill /api/v1/profile/{dataModelName}/{id}. Optional arguments become query parameters:
 * searchKey names a key other than the primary one, and fields, filters, limit, orderby and offset
 * shape the result. A GET with a JSON accept header goes through the inherited doRequest, using
 * the response timeout from the overrides group. The response stream and its HTTP attributes reach
 * the flow only through the completion callback.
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
import com.garletia.connectors.sdc.internal.metadata.GetParentOutputMetadataResolver;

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

public class GetParentOperation extends BaseRestOperation {

    private static final String OPERATION_PATH = "/profile/{dataModelName}/{id}";
    /**
     * Query parameter layout used for every query parameter added in getParent; it is set on the
     * builder before any of them.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
    private static final Logger logger = LoggerFactory.getLogger(GetParentOperation.class);

    /**
     * Only dataModelName and the id value are required. With searchKey null, the id is matched
     * against the primary key, as the parameter summary states; with searchKey set, such as
     * ssot__FirstName__c, the same id value, such as John, is matched against that field instead.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Profile - Search Records By Id")
    @Summary("Returns data model objects based on search indexes and filters. Use this API call to retrieve the object record based on the primary key or secondary keys. Returns an empty list when records are not found.")
    @MediaType(value = "application/json")
    @OutputResolver(output = GetParentOutputMetadataResolver.class)
    public void getParent(
            @Config RestConfiguration config,
            @Connection RestConnection connection,

                                             @DisplayName("dataModelName") @Summary("Data model object API name.") @Example("ssot__Individual__dlm") String dataModelNameUriParam, @DisplayName("Id") @Summary("The value of the primary/secondary key field. Defaults to primary key when not specified.") @Example("John") String idUriParam, @Optional @DisplayName("searchKey") @Summary("The name of the key field, if a field other than the primary key is used.") @Example("ssot__FirstName__c") String searchKeyQueryParam, @Optional @DisplayName("fields") @Summary("Distinct comma-separated name of fields that you want to include in the result. Not specifying this parameter will return an arbitrary set of fields.") @Example("ssot__Id__c,ssot__FirstName__c,ssot__GenderId__c,ssot__Occupation__c") String fieldsQueryParam, @Optional @DisplayName("filters") @Summary("A set of comma-separated equality expressions, within square brackets.") @Example("[FirstName__c=DON]") String filtersQueryParam, @Optional @DisplayName("limit") @Summary("The numbers of records to be returned.") @Example("10") Integer limitQueryParam, @Optional @DisplayName("orderby") @Summary("Comma separated values to sort the result-set in ascending or descending order. This field is available in API version 52.0 and later.") @Example("ssot__GenderId__c ASC,ssot__Occupation__c DESC") String orderbyQueryParam, @Optional @DisplayName("offset") @Summary("Number of rows to skip before starting to return. This field is available in API version 52.0 and later.") @Example("100") Integer offsetQueryParam,
                                              @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
            @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // The placeholders {dataModelName} and {id} are bound by the addUriParam calls of the same
        // names, so the template and those calls must change together. Query parameters are added
        // in a fixed order: searchKey, fields, filters, limit, orderby, offset. limit and offset
        // keep their Integer value when given and become null when left out, while the string
        // arguments are passed unchanged, including null.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1/profile/{dataModelName}/{id}", HttpConstants.Method.GET, parameters)
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
                .addHeader("accept", "application/json")

                .addUriParam("dataModelName", dataModelNameUriParam)

                .addUriParam("id", idUriParam)

                .addQueryParam("searchKey", searchKeyQueryParam)

                .addQueryParam("fields", fieldsQueryParam)

                .addQueryParam("filters", filtersQueryParam)

                .addQueryParam("limit", (limitQueryParam!=null)? limitQueryParam : null)

                .addQueryParam("orderby", orderbyQueryParam)

                .addQueryParam("offset", (offsetQueryParam!=null)? offsetQueryParam : null);

        // The argument is evaluated eagerly, so the URI is built on every call whatever the log
        // level.
        logger.debug("Request URL: {}", builder.getUri());
        // Runs after the builder is complete; the inherited doRequest reports the result or
        // failure through callback, since this method returns nothing.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
