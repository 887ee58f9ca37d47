/*
 * Returns the raw result stream of one batch instead of parsed records. The batch info comes from
 * the payload. The request-header group is converted with OperationUtil.prepareHeaders before the
 * call, and the read-timeout group is passed through. The bulk service's InputStream is returned
 * directly to the flow.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.io.InputStream;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class BatchResultStreamOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BatchResultStreamOperation.class);

    /**
     * With MediaType application/xml and strict false, XML is the declared default output type,
     * and the flow may declare a different type for the stream.
     */
    @Throws(BulkOperationErrorTypeProvider.class)
    @MediaType(value = "application/xml", strict = false)
    public InputStream batchResultStream(@Connection SalesforceConnection connection,
            @Content(primary = true) BatchInfo batchToRetrieve,
            @ParameterGroup(name = "RequestHeaders") RequestHeaders requestHeaders,
            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

        // The trace records the requestHeaders group as the flow supplied it, before any
        // conversion by prepareHeaders.
        connectorLogger.trace(TraceKeywords.ENTERING, "Batch Result Stream Operation",
                () -> quickMap("batchToRetrieve", batchToRetrieve, "requestHeaders", requestHeaders, "readTimeout",
                        readTimeout));

        // Headers are prepared here, in the same way as the create-batch and create-job operations
        // do it. The stream is returned without being read or wrapped by this method.
        return connection.getBulkService().batchResultStream(batchToRetrieve, OperationUtil.prepareHeaders(requestHeaders),
                readTimeout);
    }
}
