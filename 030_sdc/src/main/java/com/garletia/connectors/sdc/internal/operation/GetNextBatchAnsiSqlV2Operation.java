/*
 * Fetches the next page of a query v2 result as a connector operation. The caller passes the batch
 * id from an earlier response, and the method fills it into the GET path
 * /api/v2/query/{nextBatchId}. It adds a JSON accept header and an enable-arrow-stream header,
 * then hands the request to the inherited doRequest. Nothing is returned: the body stream and
 * HttpResponseAttributes reach the flow only through the completion callback, and the response
 * timeout comes from the Connector Overrides group.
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
import com.garletia.connectors.sdc.api.metadata.GetNextBatchAnsiSqlV2OperationEnableArrowStreamHeaderEnum;
import com.garletia.connectors.sdc.internal.metadata.GetNextBatchAnsiSqlV2OutputMetadataResolver;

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

public class GetNextBatchAnsiSqlV2Operation extends BaseRestOperation {

    private static final String OPERATION_PATH = "/query/{nextBatchId}";
    /**
     * Query parameter layout applied to every request this class builds; this operation adds no
     * query parameters of its own.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
    private static final Logger logger = LoggerFactory.getLogger(GetNextBatchAnsiSqlV2Operation.class);

    /**
     * Each call builds a new request from its arguments, and the class keeps only static
     * constants, so no state is carried from one call to the next.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Query v2 - Get Next Batch")
    @Summary("Uses next batchId received in the previous response from /query v2 api and gives the next paginated data.")
    @MediaType(value = "application/json")
    @OutputResolver(output = GetNextBatchAnsiSqlV2OutputMetadataResolver.class)
    public void getNextBatchAnsiSqlV2(
            @Config RestConfiguration config,
            @Connection RestConnection connection,

                                             @DisplayName("Next Batch Id") @Summary("Get next batch of data using batchId") @Example("ba26b73c-58b6-4b7b-bc66-63d1fe8e222a") String nextBatchIdUriParam, @Optional(defaultValue = "FALSE") @DisplayName("Enable arrow stream") @Summary("true or false value to get the response data in arrow stream or json. A true value will return the data in arrow stream format.") GetNextBatchAnsiSqlV2OperationEnableArrowStreamHeaderEnum enableArrowStreamHeader,
                                              @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
            @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // The {nextBatchId} placeholder and the addUriParam name must match, so they must change
        // together. When the enum argument is null, the header gets null instead of a getValue
        // call, which keeps a NullPointerException out. When the parameter is left out of the
        // flow, the annotation default FALSE is used.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "/api/v2/query/{nextBatchId}", HttpConstants.Method.GET, parameters)
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
                .addHeader("accept", "application/json")

                .addUriParam("nextBatchId", nextBatchIdUriParam)

                .addHeader("enable-arrow-stream", (enableArrowStreamHeader!=null)? enableArrowStreamHeader.getValue() : null);

        // Java evaluates getUri() before debug checks the log level, so the URI is built on every
        // call even when debug logging is off.
        logger.debug("Request URL: {}", builder.getUri());
        // Runs only after all headers and URI parameters are set; the outcome goes to callback,
        // not to a return value.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
