package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The Salesforce Create operation.
 */
public class CreateOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateOperation.class);

    /**
     * Adds new records to your organization’s data.
     *
     * @param connection the java disposable {@link SalesforceConnection} Handles the session and allows doing inner federation with other operations.
     * @param type the type of the sObjects to be created
     * @param records list of sObjects to be inserted
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Core endpoint
     * @return a {@link BulkOperationResult} of {@link Result}
     */
    @Throws(CoreOperationErrorTypeProvider.class)
    public BulkOperationResult<Result> create(@Connection SalesforceConnection connection,
                                              @MetadataKeyId(SObjectMetadataResolver.class) String type,
                                              @Content(primary = true) @TypeResolver(SObjectMetadataResolver.class)
                                              List<Map<String, Object>> records,
                                              @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                              @ParameterGroup(name = "Read timeout")
                                              @Summary("If defined, it overwrites values in configuration.")
                                              ReadTimeoutParams readTimeout) {
        // These headers exist only for the trace entry. The request gets its own map from a second
        // prepareHeaders call below.
        Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
        // The records go through serializeListOfMapsForLogging instead of being logged as raw
        // maps. The Object[][] form of quickMap holds the four key/value pairs, and the lambda
        // defers all of it until trace output is requested.
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Create Operation",
            () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"type", type},
                {"records", SalesforceUtils.serializeListOfMapsForLogging(records)}, {"headers", headers},
                {"readTimeout", readTimeout}}));

        // The whole list goes out in one call and comes back as one BulkOperationResult, with a
        // Result item per record.
        return connection.getCoreService().create(type, records, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
