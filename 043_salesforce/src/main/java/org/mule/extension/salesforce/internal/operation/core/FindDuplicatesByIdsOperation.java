package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.utility.FindDuplicatesResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The Salesforce Find Duplicates by Ids operation.
 */
public class FindDuplicatesByIdsOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(FindDuplicatesByIdsOperation.class);

    /**
     * Finds duplicates of the records with the given ids.
     *
     * @param connection the {@link SalesforceConnection} with the current session information to perform this operation.
     * @param ids List of object ids used when searching for duplicates
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Core endpoint
     * @return find duplicates results
     */
    @Throws(CoreOperationErrorTypeProvider.class)
    public List<FindDuplicatesResult> findDuplicatesByIds(@Connection SalesforceConnection connection,
                                                          @Content(primary = true)
                                                          @DisplayName("Ids List")
                                                          @Summary("List of object ids used when searching for duplicates")
                                                          List<String> ids,
                                                          @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                                          @ParameterGroup(name = "Read timeout")
                                                          @Summary("If defined, it overwrites values in configuration.")
                                                          ReadTimeoutParams readTimeout) {
        // This header map feeds only the trace entry. The call below builds a separate one from
        // the same requestHeaders.
        Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
        // The id list is serialized for logging by SalesforceUtils inside the supplier, so nothing
        // is serialized unless the logger asks for the trace values.
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Find Duplicates By Ids Operation",
            () -> ConnectorLoggerImpl.quickMap("ids", SalesforceUtils.serializeListOfStringsForLogging(ids), "headers", headers, "readTimeout", readTimeout));

        // All ids go to the core service in one call. A list of FindDuplicatesResult comes back
        // and is returned as is.
        return connection.getCoreService().findDuplicatesByIds(ids, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
