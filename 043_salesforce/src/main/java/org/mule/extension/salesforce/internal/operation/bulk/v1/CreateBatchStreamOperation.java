/*
 * Creates a batch in a bulk job from a raw InputStream instead of parsed records. The stream
 * arrives as the payload, together with the job info, a request-header group and a read-timeout
 * group. After tracing, the headers go through OperationUtil.prepareHeaders and the rest is passed
 * unchanged to the connection's bulk service. The service returns the BatchInfo of the created
 * batch.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.io.InputStream;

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

public class CreateBatchStreamOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateBatchStreamOperation.class);

    /**
     * The stream is the primary content and so defaults to the payload. The job info must be
     * supplied separately since it carries no Optional marker.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    public BatchInfo createBatchStream(@Connection SalesforceConnection connection,
            @DisplayName("Job info") JobInfo jobInfoBatchStream,
            @Content(primary = true) @DisplayName("Stream") InputStream stream,
            @ParameterGroup(name = "RequestHeaders") RequestHeaders requestHeaders,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // The trace entry for stream holds the InputStream reference itself. The entries are built
        // inside the supplier only when the logger calls it.
        connectorLogger.trace(TraceKeywords.ENTERING, "Create Batch Stream Operation",
                () -> quickMap(new Object[][] {{"jobInfoBatchStream", jobInfoBatchStream}, {"stream", stream},
                        {"requestHeaders", requestHeaders}, {"readTimeout", readTimeout}}));

        // The stream is handed on without being read, buffered or closed by this method, with the
        // converted headers and timeout group after it.
        return connection.getBulkService().createBatchStream(jobInfoBatchStream, stream,
                OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
