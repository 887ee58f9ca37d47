/*
 * Lists the batches that belong to one bulk job. The job id, an optional content type and a
 * read-timeout group are traced, then forwarded as they are to the connection's bulk service. The
 * list that service returns becomes the operation's result. The only state is the static logger.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.List;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.BatchContentType;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class BatchInfoListOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BatchInfoListOperation.class);

    /**
     * Because contentType is Optional, it is null whenever the flow omits it. This method does no
     * null check, so the null is logged and forwarded as is. jobId carries no DisplayName, unlike
     * in the other job operations.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public List<BatchInfo> batchInfoList(@Connection SalesforceConnection connection, String jobId,
            @Optional @DisplayName("Content type") BatchContentType contentType,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // quickMap takes alternating name and value arguments, here three pairs, and the lambda
        // defers building them until the logger calls it.
        connectorLogger.trace(TraceKeywords.ENTERING, "Batch Info List Operation",
                () -> quickMap("jobId", jobId, "contentType", contentType, "readTimeout", readTimeout));

        // The list is returned exactly as the bulk service gives it, with no filtering, sorting or
        // empty-list handling added here.
        return connection.getBulkService().batchInfoList(jobId, contentType, readTimeout);
    }
}
