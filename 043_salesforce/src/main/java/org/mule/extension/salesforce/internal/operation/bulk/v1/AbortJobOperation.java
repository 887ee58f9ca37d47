/*
 * Aborts a bulk job as a Mule operation. The caller gives a job id and an optional read-timeout
 * group, and the method traces both. It then passes them unchanged to the connection's bulk
 * service and returns that service's job info. The class holds no state apart from one static
 * logger shared by all instances.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.JobInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class AbortJobOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(AbortJobOperation.class);

    /**
     * The Throws annotation declares the error types listed by BulkOperationErrorTypeProvider.
     * Nothing here catches exceptions, so whatever the bulk service throws leaves this method
     * unchanged.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public JobInfo abortJob(@Connection SalesforceConnection connection,
            @DisplayName("Job id") String jobId,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // The trace data is built inside a supplier, so the map is assembled only when the logger
        // invokes it.
        connectorLogger.trace(TraceKeywords.ENTERING, "Abort Job Operation",
                () -> quickMap("jobId", jobId, "readTimeout", readTimeout));

        return connection.getBulkService().abortJob(jobId, readTimeout);
    }
}
