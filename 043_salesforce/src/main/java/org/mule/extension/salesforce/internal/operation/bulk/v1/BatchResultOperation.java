/*
 * Retrieves the outcome of one batch as a BulkOperationResult of Result items. The batch info is
 * taken from the payload, together with an optional content type and a read-timeout group. The
 * method logs these inputs, then delegates to the connection's bulk service and returns its result
 * object as is. No state is kept between calls apart from the static logger.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.BatchContentType;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class BatchResultOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BatchResultOperation.class);

    /**
     * The return type is the Mule runtime's BulkOperationResult, parameterised by the connector's
     * Result type. Callers therefore receive a bulk result object rather than a plain list.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public BulkOperationResult<Result> batchResult(@Connection SalesforceConnection connection,
            @Content(primary = true) BatchInfo batchToRetrieve,
            @Optional @DisplayName("Content type") BatchContentType contentType,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // contentType may be null here because it is Optional. It is logged as null rather than
        // replaced.
        connectorLogger.trace(TraceKeywords.ENTERING, "Batch Result Operation",
                () -> quickMap("batchToRetrieve", batchToRetrieve, "contentType", contentType, "readTimeout",
                        readTimeout));

        // All three inputs go to batchResult in declaration order, and nothing is checked or
        // converted on the way.
        return connection.getBulkService().batchResult(batchToRetrieve, contentType, readTimeout);
    }
}
