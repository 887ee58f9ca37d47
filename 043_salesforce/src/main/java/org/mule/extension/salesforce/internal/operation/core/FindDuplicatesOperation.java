package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.utility.FindDuplicatesResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The Salesforce Find Duplicates operation.
 */
public class FindDuplicatesOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(FindDuplicatesOperation.class);

    /**
     * Finds duplicates of records of the given type that match the given field criteria.
     *
     * @param connection the {@link SalesforceConnection} with the current session information to perform this operation.
     * @param type the type of the sObjects to search
     * @param criteria sets of field criteria used when searching for duplicates
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Core endpoint
     * @return find duplicates results
     */
    @Throws(CoreOperationErrorTypeProvider.class)
    public List<FindDuplicatesResult> findDuplicates(@Connection SalesforceConnection connection,
                                                     @MetadataKeyId(SObjectMetadataResolver.class) String type,
                                                     @Content(primary = true)
                                                     @TypeResolver(SObjectMetadataResolver.class)
                                                     List<Map<String, Object>> criteria,
                                                     @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                                     @ParameterGroup(name = "Read timeout")
                                                     @Summary("If defined, it overwrites values in configuration.")
                                                     ReadTimeoutParams readTimeout) {
        // Used only for the trace entry. The request uses a second map from another prepareHeaders
        // call.
        Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
        // Each criteria map is serialized for logging through the lazy supplier. The Object[][]
        // form lists the type, criteria, headers and timeout pairs.
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Find Duplicates Operation",
            () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"type", type},
                {"criteria", SalesforceUtils.serializeListOfMapsForLogging(criteria)},
                {"headers", headers},
                {"readTimeout", readTimeout}}));

        // The service takes criteria before type, the reverse of this operation's parameter order.
        // Swapping the two would send the list where the object type is expected.
        return connection.getCoreService().findDuplicates(criteria, type, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
