/*
 * Reads one profile record together with its child records. The three required arguments fill the
 * parent data model name, the record id and the child data model name into
 * /api/v1/profile/{dataModelName}/{id}/{childDataModelName}. Six optional arguments become the
 * searchKey, fields, limit, filters, offset and orderby query parameters. The request is a GET
 * with a JSON accept header, sent through the inherited doRequest using the timeout from the
 * overrides group. The response stream and HTTP attributes come back only through the completion
 * callback.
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
import com.garletia.connectors.sdc.internal.metadata.GetParentAndChildOutputMetadataResolver;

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

public class GetParentAndChildOperation extends BaseRestOperation {

    private static final String OPERATION_PATH = "/profile/{dataModelName}/{id}/{childDataModelName}";
    /**
     * MULTIMAP layout for the query parameters added in getParentAndChild, set before any of them
     * is added.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
    private static final Logger logger = LoggerFactory.getLogger(GetParentAndChildOperation.class);

    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Profile - Search Records With Child Records")
    @Summary("Returns data model objects and child objects based on indexes and search filters.")
    @MediaType(value = "application/json")
    @OutputResolver(output = GetParentAndChildOutputMetadataResolver.class)
    public void getParentAndChild(
            @Config RestConfiguration config,
            @Connection RestConnection connection,

                                             @DisplayName("dataModelName") @Summary("Data model object API name.") @Example("ssot__Individual__dlm") String dataModelNameUriParam, @DisplayName("id") @Summary("The value of an indexed column.") @Example("003726a3-061d-33e7-a5a5-96ecae866a61") String idUriParam, @DisplayName("childDataModelName") @Summary("Child data model object API name.") @Example("ssot__ContactPointEmail__dlm") String childDataModelNameUriParam, @Optional @DisplayName("searchKey") @Summary("Index name if object's ID is different from primary key.") @Example("ssot__FirstName__c") String searchKeyQueryParam, @Optional @DisplayName("fields") @Summary("Comma separated name of the fields to be part of result from the child entity. Not specifying will give the first 10 alphabetically sorted fields.") @Example("ssot__Id__c,ssot__EmailAddress__c") String fieldsQueryParam, @Optional @DisplayName("limit") @Summary("The numbers of items to return.") @Example("10") Integer limitQueryParam, @Optional @DisplayName("filters") @Summary("Filters are applied only on the parent object.") @Example("[ssot__FirstName__c=Mary]") String filtersQueryParam, @Optional @DisplayName("offset") @Summary("Number of rows to skip before starting to return.") @Example("100") Integer offsetQueryParam, @Optional @DisplayName("orderby") @Summary("Comma separated values to sort the result-set in ascending or descending order.") @Example("ssot__GenderId__c ASC,ssot__Occupation__c DESC") String orderbyQueryParam,
                                              @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
            @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // Each placeholder in the template is bound by an addUriParam call with the same name, so
        // the template and the three calls must change together. For example, dataModelName
        // ssot__Individual__dlm, id 003726a3-061d-33e7-a5a5-96ecae866a61 and child
        // ssot__ContactPointEmail__dlm fill the three path segments, and limit 10 is added as a
        // query parameter. The limit and offset Integers are passed unchanged when set and as null
        // otherwise, while the strings are passed as given.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v1/profile/{dataModelName}/{id}/{childDataModelName}", HttpConstants.Method.GET, parameters)
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
                .addHeader("accept", "application/json")

                .addUriParam("dataModelName", dataModelNameUriParam)

                .addUriParam("id", idUriParam)

                .addUriParam("childDataModelName", childDataModelNameUriParam)

                .addQueryParam("searchKey", searchKeyQueryParam)

                .addQueryParam("fields", fieldsQueryParam)

                .addQueryParam("limit", (limitQueryParam!=null)? limitQueryParam : null)

                .addQueryParam("filters", filtersQueryParam)

                .addQueryParam("offset", (offsetQueryParam!=null)? offsetQueryParam : null)

                .addQueryParam("orderby", orderbyQueryParam);

        // getUri() runs even with debug logging off, because Java evaluates arguments before the
        // call.
        logger.debug("Request URL: {}", builder.getUri());
        // Must come last so the request carries every parameter added above; success or error is
        // reported through callback.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
