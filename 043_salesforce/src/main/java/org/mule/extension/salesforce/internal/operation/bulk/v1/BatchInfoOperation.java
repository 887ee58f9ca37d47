/*
 * Refreshes the details of one batch. The batch info comes from the message payload, and an
 * optional content type and a read-timeout group come alongside it. All three are traced and
 * handed unchanged to the connection's bulk service. The batch info that service returns is the
 * result, so it can be fed back into later batch calls.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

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
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class BatchInfoOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BatchInfoOperation.class);

    /**
     * Content(primary = true) makes the incoming payload the default value for batchToRetrieve. A
     * BatchInfo returned by the create-batch operations can therefore be passed in directly
     * without mapping.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public BatchInfo batchInfo(@Connection SalesforceConnection connection,
            @Content(primary = true) @DisplayName("Batch info") BatchInfo batchToRetrieve,
            @Optional @DisplayName("Content type") BatchContentType contentType,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // The whole BatchInfo object and a possibly null contentType go into the trace map. The
        // supplier delays building it until the logger asks.
        connectorLogger.trace(TraceKeywords.ENTERING, "Batch Info Operation",
                () -> quickMap("batchToRetrieve", batchToRetrieve, "contentType", contentType, "readTimeout",
                        readTimeout));

        // batchToRetrieve, contentType and readTimeout are passed in the same order the method
        // declares them. The service's BatchInfo is returned without change.
        return connection.getBulkService().batchInfo(batchToRetrieve, contentType,
                readTimeout);
    }
}
