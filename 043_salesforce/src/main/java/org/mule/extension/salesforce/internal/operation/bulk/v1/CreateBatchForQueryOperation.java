/*
 * Adds a query batch to a bulk job. The query text arrives as the payload, and the job info, a
 * request-header group and a read-timeout group are supplied alongside it. After tracing, the
 * headers go through OperationUtil.prepareHeaders and everything is handed to the connection's
 * bulk service. The BatchInfo it returns can be passed to the batch-info and batch-result
 * operations.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.api.bulk.JobInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class CreateBatchForQueryOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateBatchForQueryOperation.class);

    /**
     * batchQuery is the primary content, so it defaults to the message payload.
     * jobInfoBatchForQuery has no Optional marker and must be given explicitly.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public BatchInfo createBatchForQuery(@Connection SalesforceConnection connection,
            @DisplayName("Job info") JobInfo jobInfoBatchForQuery,
            @Content(primary = true) @DisplayName("Query") String batchQuery,
            @ParameterGroup(name = "RequestHeaders") RequestHeaders requestHeaders,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // Here quickMap receives name-value pairs as rows of a two-dimensional array. Each inner
        // array holds one name and its value, four rows in all.
        connectorLogger.trace(TraceKeywords.ENTERING, "Create Batch For Query Operation",
                () -> quickMap(new Object[][] {{"jobInfoBatchForQuery", jobInfoBatchForQuery}, {"batchQuery", batchQuery},
                        {"requestHeaders", requestHeaders}, {"readTimeout", readTimeout}}));

        // The bulk service gets the job info and the query unchanged, the converted headers, and
        // then the timeout group.
        return connection.getBulkService().createBatchForQuery(jobInfoBatchForQuery, batchQuery,
                OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
