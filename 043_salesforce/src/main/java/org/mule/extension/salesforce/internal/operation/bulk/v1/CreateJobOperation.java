/*
 * Opens a new bulk job. The caller names the operation kind and the sObject type, and may add an
 * optional request body, a request-header group and a read-timeout group. The inputs are traced,
 * the headers are converted with OperationUtil.prepareHeaders, and everything goes to the
 * connection's bulk service. The returned JobInfo is the value the batch-creation operations take
 * as their job info.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.CreateJobRequest;
import org.mule.extension.salesforce.api.bulk.JobInfo;
import org.mule.extension.salesforce.api.bulk.OperationEnum;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class CreateJobOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateJobOperation.class);

    /**
     * type is a metadata key resolved by SObjectMetadataResolver, so its allowed values come from
     * that resolver. createJobRequest is both primary content and Optional, so it defaults to the
     * payload and may be null when absent.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public JobInfo createJob(@Connection SalesforceConnection connection,
            OperationEnum operation,
            @MetadataKeyId(SObjectMetadataResolver.class) String type,
            @Content(primary = true) @Optional CreateJobRequest createJobRequest,
            @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // Five name-value rows are logged, including the possibly null createJobRequest, and the
        // supplier keeps the work deferred.
        connectorLogger.trace(TraceKeywords.ENTERING, "Create Job Operation",
                () -> quickMap(new Object[][] {{"operation", operation}, {"type", type},
                        {"createJobRequest", createJobRequest}, {"requestHeaders", requestHeaders},
                        {"readTimeout", readTimeout}}));

        // operation, type and createJobRequest pass through unchanged. Only the header group is
        // converted before the call.
        return connection.getBulkService().createJob(operation, type, createJobRequest,
                OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
