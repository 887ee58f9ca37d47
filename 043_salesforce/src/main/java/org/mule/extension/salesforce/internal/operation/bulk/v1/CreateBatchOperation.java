/*
 * Creates a batch in a bulk job from a list of records. Each record is a map from field name to
 * value. The job info, a maximum nesting depth for sObjects (default 5), a request-header group
 * and a read-timeout group accompany the list. The method traces the inputs, prepares the headers
 * with OperationUtil.prepareHeaders and delegates to the connection's bulk service. That service
 * returns the BatchInfo of the new batch.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.List;
import java.util.Map;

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
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class CreateBatchOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateBatchOperation.class);

    /**
     * Optional(defaultValue = "5") means Mule supplies 5 when the flow leaves batchSobjectMaxDepth
     * out. A flow that omits it thus sends depth 5, while any explicit value is passed through
     * without range checks.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public BatchInfo createBatch(@Connection SalesforceConnection connection,
                                         @DisplayName("Job info") JobInfo jobInfoBatch,
                                         @Content(primary = true) @DisplayName("SObjects") List<Map<String, Object>> objects,
                                         @DisplayName("SObject Max Depth") @Example("5") @Optional(
                                                 defaultValue = "5") Integer batchSobjectMaxDepth,
                                         @ParameterGroup(name = "RequestHeaders") RequestHeaders requestHeaders,
                                         @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // The objects entry records the literal text "objects" rather than the list, so the record
        // contents never reach the trace output. The other four entries log the actual values.
        connectorLogger.trace(TraceKeywords.ENTERING, "Create Batch Operation", () -> quickMap(new Object[][] {
                {"jobInfoBatch", jobInfoBatch}, {"objects", "objects"}, {"batchSobjectMaxDepth", batchSobjectMaxDepth},
                {"requestHeaders", requestHeaders}, {"readTimeout", readTimeout}}));

        // The bulk service takes the prepared headers before the max depth, which is the reverse
        // of this method's parameter order. Keep the argument positions in step with the service
        // signature when editing.
        return connection.getBulkService().createBatch(jobInfoBatch, objects,
                                                               OperationUtil.prepareHeaders(requestHeaders),
                                                               batchSobjectMaxDepth, readTimeout);
    }
}
