/*
 * Reads the current state of one bulk job. A job id, an optional content type and a read-timeout
 * group are traced and passed unchanged to the connection's bulk service, and its JobInfo is the
 * result. This operation uses the ContentType enum, while the batch lookups use BatchContentType.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.ContentType;
import org.mule.extension.salesforce.api.bulk.JobInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class JobInfoOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(JobInfoOperation.class);

    /**
     * contentType is Optional and arrives as null when omitted. It is forwarded without a check or
     * default applied here.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public JobInfo jobInfo(@Connection SalesforceConnection connection,
            @DisplayName("Job id") String jobId,
            @Optional @DisplayName("Content type") ContentType contentType,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // The three inputs are logged as alternating name and value arguments inside a deferred
        // supplier.
        connectorLogger.trace(TraceKeywords.ENTERING, "Job Info Operation",
                () -> quickMap("jobId", jobId, "contentType", contentType, "readTimeout", readTimeout));

        // The bulk service's JobInfo is returned as is, with no state checks added by this method.
        return connection.getBulkService().jobInfo(jobId, contentType, readTimeout);
    }
}
