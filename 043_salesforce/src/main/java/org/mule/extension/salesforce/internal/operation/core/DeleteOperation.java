package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The Salesforce Delete operation.
 */
public class DeleteOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(DeleteOperation.class);

    /**
     * Deletes one or more records from your organization’s data.
     *
     * @param connection a Disposable {@link SalesforceConnection}
     * @param ids list of Salesforce sObject ids to be deleted.
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Core endpoint
     * @return returns a {@link BulkOperationResult} of {@link Result} with any errors found.
     */
    @Throws(CoreOperationErrorTypeProvider.class)
    public BulkOperationResult<Result> delete(@Connection SalesforceConnection connection,
                                              @Content(primary = true) @DisplayName("Records To Delete Ids") List<String> ids,
                                              @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                              @ParameterGroup(name = "Read timeout")
                                              @Summary("If defined, it overwrites values in configuration.")
                                              ReadTimeoutParams readTimeout) {
        // Prepared for logging only. The service call below prepares its own header map again.
        Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
        // The ids are logged through serializeListOfStringsForLogging rather than as the raw list.
        // Because the lambda is lazy, this work only happens when trace output is requested.
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Delete Operation",
            () -> ConnectorLoggerImpl.quickMap("ids", SalesforceUtils.serializeListOfStringsForLogging(ids), "headers", headers, "readTimeout", readTimeout));

        // All ids are sent in one call, and each outcome comes back as a Result inside the
        // BulkOperationResult.
        return connection.getCoreService().delete(ids, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
